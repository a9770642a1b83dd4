/*
 * Checks Honor's lifecycle reports, login, account switch, role data and BI events, with each test
 * launching the game first. Results come from the server's received requests and from Lua's log
 * through the HonorRun helpers.
 */
package com.leying.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.u8.sdk.ClientInfo;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.verify.U8Verify;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import studio.dorbeno.honor.Functions;

public class HonorTest extends HonorRun {

    /**
     * Returns null before any /device_on report has arrived, so the conditions below compare with
     * equals on a constant.
     */
    private String lastStatus() {
        List<String> statuses = statuses();
        return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
    }

    /**
     * Sends login from Lua and parses the single answer the id received.
     */
    private JSONObject login(int id) throws InterruptedException {
        Functions.login(id);
        return JSON.parseObject(answerOf(id));
    }

    @Test
    public void startSendsDeviceInfoAndCreateThenResume() throws Exception {
        launch();
        // Waits for both the one /device report and a final resume, since both arrive from
        // background threads.
        assertTrue(waitFor(() -> server.received("/device").size() == 1 && "resume".equals(lastStatus())));
        List<String> statuses = statuses();
        // create must come directly before the closing resume.
        assertEquals("create", statuses.get(statuses.size() - 2));
        // The device report carries the same JSON text that getClientInfo builds.
        assertEquals(ClientInfo.getInstance().getClientInfo(), server.received("/device").get(0).getString("client_info"));
    }

    @Test
    public void pauseAndResumeAreReportedInOrder() throws Exception {
        launch();
        assertTrue(waitFor(() -> "resume".equals(lastStatus())));
        honor.pause();
        assertTrue(waitFor(() -> "pause".equals(lastStatus())));
        honor.resume();
        assertTrue(waitFor(() -> "resume".equals(lastStatus())));
    }

    @Test
    public void loginAnswersLuaOnceAndKeepsTheToken() throws Exception {
        launch();
        JSONObject data = login(7);
        assertTrue(data.getBooleanValue("suc"));
        // The login account is the device id set in launch.
        assertEquals("860000000000001", server.received("/login").get(0).getString("account"));
        assertEquals(data.getString("userID"), U8SDK.getInstance().getUToken().getUserID());
        honor.pause();
        assertTrue(waitFor(() -> "pause".equals(lastStatus())));
        List<JSONObject> reports = server.received("/device_on");
        // After login, the pause report carries the signed-in user's id as accountId.
        assertEquals(data.getString("userID"), reports.get(reports.size() - 1).getString("accountId"));
    }

    @Test
    public void refusedLoginAnswersLuaAndKeepsNoToken() throws Exception {
        launch();
        // With the server's appKey changed, the login is refused.
        server.appKey = "another key";
        JSONObject data = login(9);
        assertFalse(data.getBooleanValue("suc"));
        // A failed token has no userID in its JSON, so the key reads as null.
        assertNull(data.getString("userID"));
        assertNull(U8SDK.getInstance().getUToken());
    }

    @Test
    public void switchAccountDropsThePlayerUntilTheNextLogin() throws Exception {
        launch();
        String userID = login(7).getString("userID");
        Functions.switchAccount();
        assertNull(U8SDK.getInstance().getUToken());
        // Logging in again from the same device gives back the same user.
        assertEquals(userID, login(8).getString("userID"));
        assertEquals(userID, U8SDK.getInstance().getUToken().getUserID());
    }

    @Test
    public void roleDataFromLuaIsKept() throws Exception {
        launch();
        Functions.onLYSDKData("{\"dataType\":3,\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"serverID\":\"s1\"}");
        // The role is read from U8Verify's private static field by reflection; serverName and
        // moneyNum, absent from the JSON, are not checked.
        Field kept = U8Verify.class.getDeclaredField("U8extraData");
        kept.setAccessible(true);
        UserExtraData role = (UserExtraData) kept.get(null);
        assertEquals("Hero", role.roleName);
        assertEquals("12", role.roleLevel);
        assertEquals(3, role.dataType);
    }

    @Test
    public void biEventsReachTheBiAddressInOrder() throws Exception {
        launch();
        Functions.sendToBI("levelUp", "{\"level\":13}");
        Functions.sendToBI("shopOpen", "gems");
        // Both events reach /bi in the order sent, because a single thread sends the queue in
        // order.
        assertTrue(waitFor(() -> server.received("/bi").size() == 2));
        assertEquals("levelUp", server.received("/bi").get(0).getString("eventName"));
        assertEquals("{\"level\":13}", server.received("/bi").get(0).getString("eventData"));
        assertEquals("shopOpen", server.received("/bi").get(1).getString("eventName"));
    }
}
