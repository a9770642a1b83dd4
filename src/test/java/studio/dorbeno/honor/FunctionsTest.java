/*
 * Checks the answers Functions keeps for each call id: device info, IMEI, type and UUID. Each test
 * calls launch() first, then calls a Functions method with an id and reads that id's answer
 * through answerOf, parsing it as JSON where it is an object. The network, ANDROID_ID and SIM
 * serial are set through shadows or Settings before the call that reads them.
 */
package studio.dorbeno.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.leying.honor.Honor;
import com.leying.honor.HonorRun;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class FunctionsTest extends HonorRun {

    /**
     * Makes a connected network of this type and subtype the active one on the launched activity's
     * ConnectivityManager, then asks for device info under id and parses the answer kept for that
     * id.
     */
    private JSONObject deviceInfoOn(int type, int subtype, int id) throws InterruptedException {
        ConnectivityManager connectivity = Honor.mActivity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        Functions.getDeviceInfo(id);
        return JSON.parseObject(answerOf(id));
    }

    @Test
    public void deviceInfoHoldsTheDevicesValues() throws Exception {
        Honor honor = launch();
        JSONObject info = deviceInfoOn(ConnectivityManager.TYPE_WIFI, 0, 3);
        // getIMEI must answer this same value below, so both come from the one telephony device
        // id.
        assertEquals("860000000000001", info.getString("deviceId"));
        assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));
        assertEquals(Build.MODEL, info.getString("brandModel"));
        int width = honor.getResources().getDisplayMetrics().widthPixels;
        int height = honor.getResources().getDisplayMetrics().heightPixels;
        // The resolution is text holding both sizes, e.g. 宽：320，高：480 for a 320 by 480 pixel
        // screen.
        assertEquals("宽：" + width + "，高：" + height, info.getString("resolution"));
        assertEquals(1, info.getIntValue("versionCode"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals("leying", info.getString("channel"));
    }

    @Test
    public void networkKindComesFromTheMobileSubtype() throws Exception {
        launch();
        assertEquals("other", deviceInfoOn(ConnectivityManager.TYPE_WIFI, 0, 3).getString("network"));
        assertEquals("4g", deviceInfoOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 4).getString("network"));
        // With no active network at all the kind is still other, as for Wi-Fi; only the mobile LTE
        // subtype gives 4g.
        shadowOf(Honor.mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Functions.getDeviceInfo(5);
        assertEquals("other", JSON.parseObject(answerOf(5)).getString("network"));
    }

    @Test
    public void imeiIsTheTelephonyDeviceId() throws Exception {
        launch();
        Functions.getIMEI(4);
        assertEquals("860000000000001", answerOf(4));
    }

    @Test
    public void typeIsTheChannelType() throws Exception {
        launch();
        Functions.getType(5);
        assertEquals("leyingAndroid", answerOf(5));
    }

    @Test
    public void uuidStaysForTheDeviceAndChangesWithTheAndroidId() throws Exception {
        Honor honor = launch();
        Functions.getUUID(6);
        Functions.getUUID(7);
        // Two calls on one device must give the same UUID, and changing ANDROID_ID below must
        // change it.
        assertEquals(answerOf(6), answerOf(7));
        Settings.Secure.putString(honor.getContentResolver(), Settings.Secure.ANDROID_ID, "another device");
        Functions.getUUID(8);
        assertNotEquals(answerOf(6), answerOf(8));
    }

    @Test
    public void uuidKeepsTheDeviceIdHashAboveANegativeSerialHash() throws Exception {
        Honor honor = launch();
        String serial = "8986011400000000000";
        // The serial must hash negative, or the test would not exercise sign extension.
        assertTrue(serial.hashCode() < 0);
        shadowOf(honor.getSystemService(TelephonyManager.class)).setSimSerialNumber(serial);
        Functions.getUUID(9);
        // The low 64 bits hold the device id hash in their upper half and the serial hash in their
        // lower half.
        long low = UUID.fromString(answerOf(9)).getLeastSignificantBits();
        // A negative int widened to long fills the upper 32 bits with ones, so this checks that
        // they do not overwrite the device id hash.
        assertEquals("860000000000001".hashCode(), (int) (low >>> 32));
        assertEquals(serial.hashCode(), (int) low);
    }
}
