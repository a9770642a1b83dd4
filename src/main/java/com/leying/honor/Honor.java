/*
 * Game activity that carries out the requests the Lua side sends through Functions and hands the
 * results back to Lua. onCreate sets up the SDK singletons. SDKLogin and sendToBI do their network
 * work off the main thread, and login results reach Lua on the GL thread. Payment takes two steps:
 * pay records the Lua function id and starts the pay plugin on the UI thread, and onResume answers
 * that id with the current pay id when the player comes back to the game.
 */
package com.leying.honor;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.u8.sdk.ClientInfo;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.utils.U8HttpUtils;
import com.u8.sdk.verify.U8Verify;
import com.u8.sdk.verify.UToken;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

import studio.dorbeno.honor.Functions;

/**
 * 游戏主界面：执行Lua通过Functions发来的请求
 */
public class Honor extends Cocos2dxActivity {

    /**
     * Set in onCreate; because it is static, it refers to the most recently created Honor until
     * another one is created.
     */
    public static Honor mActivity;

    //等待支付结果的Lua回调id
    private int payFunctionId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // U8SDK.init must come first: it stores this activity and loads the settings that
        // getContext and getSetting return, which ClientInfo and the later calls read.
        U8SDK.getInstance().init(this);
        U8Pay.getInstance().init();
        U8Verify.LYTCountInit();
        // The device report runs on its own thread, so onCreate returns without waiting for it;
        // Android does not allow network I/O on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                U8Verify.sendDeviceInfo();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        U8Verify.LYTOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        U8Verify.LYTOnResume();
        // 从网页支付回到游戏：把支付id交给Lua，只回调一次
        String payId = U8Pay.getInstance().getCurrentPayId();
        // Both must hold. A resume with no pending pay (id 0), or with no pay id yet, answers
        // nothing, and a pending Lua id keeps waiting for a later resume.
        if (payFunctionId != 0 && payId != null) {
            Functions.callbackOnGL(payFunctionId, payId);
            // Clearing both makes the answer one-shot: the next resume finds payFunctionId 0 and
            // the pay id null, so Lua never gets the same pay id twice.
            payFunctionId = 0;
            U8Pay.getInstance().setCurrentPayId(null);
        }
    }

    /**
     * 游客登录：设备号为账号，结果交给Lua
     */
    public void SDKLogin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // auth runs on this worker thread with the device id as the account.
                final UToken token = U8Verify.auth(ClientInfo.getInstance().getDeviceId());
                // Only a successful token is kept; a failed login also clears any earlier token,
                // so getUToken is null afterwards.
                U8SDK.getInstance().setUToken(token.isSuc() ? token : null);
                // The result goes to Lua on the GL thread, where Cocos2d-x runs Lua; Lua gets the
                // token JSON for both success and failure.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Functions.loginDataCallLua(token.toJsonString());
                    }
                });
            }
        }).start();
    }

    /**
     * 切换账号：退出当前用户
     */
    public void Logout() {
        // Only clears the stored token and sends nothing; the next SDKLogin from the same device
        // yields the same user again.
        U8SDK.getInstance().setUToken(null);
    }

    /**
     * 保存游戏交来的角色数据
     */
    public void lySDKData(String data) {
        // fastjson maps keys to UserExtraData's public fields by name; absent keys leave 0 or
        // null, e.g. a role sent without moneyNum keeps 0.
        U8Verify.setU8extraData(JSON.parseObject(data, UserExtraData.class));
    }

    /**
     * 充值：Lua的订单交给U8Pay
     */
    public void pay(String orderInfo, int luaFunctionId) {
        final PayParams params = new PayParams();
        try {
            // setJsonString throws only for malformed JSON; missing keys become "" or 0.
            params.setJsonString(orderInfo);
        } catch (JSONException e) {
            Log.e("Honor", "bad order: " + orderInfo, e);
            // A malformed order returns before payFunctionId is set, so the Lua id given here is
            // never answered.
            return;
        }
        // Stored before the plugin runs so that onResume can answer it; a second pay before that
        // resume replaces the earlier id.
        payFunctionId = luaFunctionId;
        // The plugin runs on the UI thread because it shows Android UI: a dialog, a toast or a new
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                U8Pay.getInstance().pay(params);
            }
        });
    }

    /**
     * 发送事件到BI
     */
    public void sendToBI(String eventName, String eventData) {
        JSONObject event = new JSONObject();
        event.put("eventName", eventName);
        event.put("eventData", eventData);
        // The URL is the bi_url setting. The event is only queued here and sent later by the
        // single sender thread, so events leave in the order sendToBI was called.
        U8HttpUtils.pushData(U8SDK.getInstance().getSetting("bi_url"), event.toJSONString());
        // Every call after the first returns at once, so calling it for each event starts only one
        // thread.
        U8HttpUtils.startThread();
    }
}
