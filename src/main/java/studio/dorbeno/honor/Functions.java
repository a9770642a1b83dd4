/*
 * Static entry points that Lua script code calls through the Cocos2d-x Lua bridge, most taking a
 * Lua function id to answer with one string. Device details, the device id, the channel name and a
 * derived UUID are built and sent back at once on the calling thread, and each id is released
 * right after its single call. Login, logout, payment and analytics requests are passed on to
 * Honor.mActivity. The login id is kept in a static field until loginDataCallLua answers it, so
 * login must run before that callback.
 */
package studio.dorbeno.honor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.leying.honor.Honor;
import com.u8.sdk.U8SDK;

import java.util.Timer;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Lua调用Java公共类
 */
public class Functions {
    /**
     * Sent to Lua unchanged by getType.
     */
    public static final String type = "leyingAndroid"; //渠道名称

    //登陆接口id
    private static Integer luaFunctionId_login = 0;

    /**
     * 回调lua包含的方法
     */
    public static void callbackOnGL(final int luaFunctionId, final String result) {
        // Runs the Lua call on the GL thread rather than the caller's thread. The id is released
        // after its one call, so each luaFunctionId passed here can be answered only once.
        Honor.mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, result);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
            }
        });
    }

    /**
     * Builds one JSON object of device, network and app fields and hands its text to the Lua
     * function.
     */
    public static void getDeviceInfo(int functionId) {
        JSONObject deviceInfo = new JSONObject();
        TelephonyManager tm = (TelephonyManager) Honor.mActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        deviceInfo.put("deviceId", tm.getDeviceId());
        deviceInfo.put("osVersion", DeviceUtil.getBuildVersion());
        deviceInfo.put("brandModel", DeviceUtil.getPhoneModel());
        deviceInfo.put("appId", 10000008);
        deviceInfo.put("ip", DeviceUtil.getIp(Honor.mActivity));
        deviceInfo.put("packageName", "荣耀世界");
        deviceInfo.put("language", "cn");
        // The operator is matched on the SIM operator's display name. Any other name, including an
        // empty one, stores the number 0 instead of a string, so Lua gets mixed types for this
        // key.
        if ("中国联通".equals(tm.getSimOperatorName())) {
            deviceInfo.put("operator", "cucc");
        } else if ("中国移动".equals(tm.getSimOperatorName())) {
            deviceInfo.put("operator", "cmcc");
        } else if ("中国电信".equals(tm.getSimOperatorName())) {
            deviceInfo.put("operator", "ctcc");
        } else {
            deviceInfo.put("operator", 0);
        }

        ConnectivityManager connectivity = (ConnectivityManager) Honor.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A null active network maps to NETWORK_TYPE_UNKNOWN, which reaches the default branch and
        // gives "other", as does any subtype not listed.
        switch (info == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : info.getSubtype()) {
            case (TelephonyManager.NETWORK_TYPE_EDGE):
            case (TelephonyManager.NETWORK_TYPE_GPRS):
            case (TelephonyManager.NETWORK_TYPE_CDMA):
            case (TelephonyManager.NETWORK_TYPE_1xRTT):
            case (TelephonyManager.NETWORK_TYPE_IDEN):
                deviceInfo.put("network", "2g");
                break;
            case (TelephonyManager.NETWORK_TYPE_UMTS):
            case (TelephonyManager.NETWORK_TYPE_EVDO_0):
            case (TelephonyManager.NETWORK_TYPE_EVDO_A):
            case (TelephonyManager.NETWORK_TYPE_HSDPA):
            case (TelephonyManager.NETWORK_TYPE_HSUPA):
            case (TelephonyManager.NETWORK_TYPE_HSPA):
            case (TelephonyManager.NETWORK_TYPE_EVDO_B):
            case (TelephonyManager.NETWORK_TYPE_EHRPD):
            case (TelephonyManager.NETWORK_TYPE_HSPAP):
                deviceInfo.put("network", "3g");
                break;
            case (TelephonyManager.NETWORK_TYPE_LTE):
                deviceInfo.put("network", "4g");
                break;
            default:
                deviceInfo.put("network", "other");
        }

        deviceInfo.put("osType", "android");
        // The resolution is human-readable text rather than numbers: for example, a width of 1080
        // and a height of 1920 give "宽：1080，高：1920".
        deviceInfo.put("resolution", String.format("宽：%d，高：%d", DeviceUtil.deviceWidth(Honor.mActivity), DeviceUtil.deviceHeight(Honor.mActivity)));
        deviceInfo.put("appVersion", U8SDK.getInstance().getSDKVersionCode());
        deviceInfo.put("versionCode", DeviceUtil.getVersionCode(Honor.mActivity));
        deviceInfo.put("versionName", DeviceUtil.getVersionName(Honor.mActivity));

        deviceInfo.put("promotion", U8SDK.getInstance().getPromotion());
        deviceInfo.put("channel", U8SDK.getInstance().getChannelName());


        // Called directly rather than through callbackOnGL, so the Lua function runs on whatever
        // thread invoked getDeviceInfo.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, deviceInfo.toJSONString());
        Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
    }

    public static Timer initTimer;


    public static void getIMEI(int luaFunctionId) {
        TelephonyManager tm = (TelephonyManager) Honor.mActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the raw device id string as it is, with no hashing or null handling.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, tm.getDeviceId());
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
    }

    public static void getType(int luaFunctionId) {
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, type);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
    }


    /**
     * 获取 uuid 唯一识别码
     */
    public static void getUUID(int luaFunctionId) {
        final TelephonyManager tm = (TelephonyManager) Honor.mActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(Honor.mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Combines three identifiers into one UUID: the high 64 bits come from the sign-extended
        // hash of the Android id, and the low 64 bits put the device id hash above the low 32 bits
        // of the SIM serial hash. A null value becomes the text "null" through string
        // concatenation, so a missing field still hashes the same on every call.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        // The result is the standard 36-character hyphenated UUID text, and it is the same on
        // every call while the three source values stay unchanged.
        String deviceId = deviceUuid.toString();
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, deviceId);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
    }

    /**
     * 切换用户
     */
    public static void switchAccount() {
        // Only asks the activity to log out; no Lua function is called back here.
        Honor.mActivity.Logout();
    }

    /**
     * 登陆
     */
    public static void login(int luaFunctionId) {
        // Only one pending login id is kept, so a second login before the callback overwrites the
        // first and only the latest caller receives the login data.
        luaFunctionId_login = luaFunctionId;
        Honor.mActivity.SDKLogin();
    }

    public static void loginDataCallLua(String data) {
        // Answers the stored login id with data and logs the bridge's return value. It then
        // releases the id and resets it to 0, so a repeated callback cannot reuse the released
        // handle.
        int s = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId_login, data);
        Log.d("loginDataCallLua", "loginDataCallLua" + s);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId_login);
        luaFunctionId_login = 0;
    }

    public static void onLYSDKData(String data) {
        // Passes the data text unchanged to the activity.
        Honor.mActivity.lySDKData(data);
    }

    /**
     * 充值
     */
    public static void pay(final String orderInfo, final int luaFunctionId) {
        // The Lua function id goes on to the activity's pay method together with the order text;
        // this class neither calls nor releases it.
        Honor.mActivity.pay(orderInfo, luaFunctionId);
    }


    /**
     * 发送数据到BI
     *
     * @param eventName 事件名字
     * @param eventData 事件数据
     */
    public static void sendToBI(String eventName, String eventData) {
        // Forwards both strings unchanged; no Lua callback is involved.
        Honor.mActivity.sendToBI(eventName, eventData);
    }
}
