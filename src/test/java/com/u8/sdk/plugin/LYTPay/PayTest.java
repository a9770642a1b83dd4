/*
 * Tests the pay path from Functions.pay through U8Pay to one of three ends: the web pay screen,
 * the default plugin's toast, or nothing when the server refuses the order. Each test signs in
 * first, and pay(id) waits for the order dialog to close before reading what the game started.
 */
package com.u8.sdk.plugin.LYTPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.leying.honor.HonorRun;
import com.u8.sdk.PayParams;
import com.u8.sdk.plugin.U8Pay;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import studio.dorbeno.honor.Functions;

public class PayTest extends HonorRun {

    /**
     * A full order in setJsonString's keys; extension and cpExtension are absent and become empty
     * strings.
     */
    private static final String ORDER = "{\"productId\":\"gem60\",\"productName\":\"60 gems\",\"price\":6,\"buyNum\":1,"
            + "\"coinNum\":60,\"ratio\":10,\"currencyType\":\"CNY\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"roleLevel\":\"12\",\"vip\":\"2\",\"payNotifyUrl\":\"http://127.0.0.1/notify\",\"orderID\":\"cp-1001\"}";

    /** The game starts and the player signs in. */
    private void signIn() throws InterruptedException {
        launch();
        Functions.login(1);
        // Waiting for the login answer makes sure the token is stored before paying.
        answerOf(1);
    }

    /** Lua pays; answers, once the order is answered, whether the game started another screen. */
    private boolean pay(int id) throws InterruptedException {
        Functions.pay(ORDER, id);
        // The hidden dialog marks the end of the order step, so the started-activity check below
        // isn't made too early.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        return shadowOf(honor.get()).peekNextStartedActivity() != null;
    }

    @Test
    public void webPayLoadsThePagePassesTheTokenAndAnswersLuaWithThePayId() throws Exception {
        signIn();
        assertTrue(pay(9));
        JSONObject order = server.received("/begin_pay").get(0);
        // The server receives productId as commodity_id, orderID as cp_order and price as a
        // number.
        assertEquals("gem60", order.getString("commodity_id"));
        assertEquals("cp-1001", order.getString("cp_order"));
        assertEquals(6, order.getIntValue("price"));
        // Read after the order is placed, so its orderID and purchaseToken are the values the
        // screen and Lua should see.
        PayParams made = U8Pay.getInstance().getPayParams();

        LYTPayLayout screen = openPayScreen();
        WebView page = webViewOf(screen);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL carries the order id as payid.
        assertTrue(url, url.startsWith("http://127.0.0.1:28480/pay_page?payid=" + made.getOrderID()));
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // Once the page has finished loading, the screen passes the purchase token to the page's
        // setParams.
        assertEquals("javascript:setParams(\"" + made.getPurchaseToken() + "\")", shadowOf(page).getLastLoadedUrl());
        ((LYTPayLayout.LYTJavaScriptInterface) shadowOf(page).getJavascriptInterface("lytapptojs")).LYTCallPaySuccess();
        // The page's success call closes the pay screen.
        assertTrue(screen.isFinishing());

        honor.resume();
        // Resume delivers the order id to Lua once and clears the current pay id.
        assertEquals(made.getOrderID(), answerOf(9));
        assertNull(U8Pay.getInstance().getCurrentPayId());
    }

    @Test
    public void withoutWebPayThePluginGetsTheOrderAndNothingIsPaid() throws Exception {
        // With web pay turned off on the server, the default plugin gets the order.
        server.webPay = false;
        signIn();
        assertFalse(pay(10));
        assertEquals("Not paid: no pay channel for 60 gems", ShadowToast.getTextOfLatestToast());
        // isSupport reflects the plugin's public methods: pay exists and exit doesn't.
        assertTrue(U8Pay.getInstance().isSupport("pay"));
        assertFalse(U8Pay.getInstance().isSupport("exit"));
    }

    @Test
    public void aRefusedOrderOpensNothing() throws Exception {
        signIn();
        // Changing appKey after sign-in makes the server refuse only the order.
        server.appKey = "another key";
        assertFalse(pay(11));
        // No toast either, so the default plugin was never reached.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backKeyAsksWhetherToContinueAndReturnCloses() throws Exception {
        signIn();
        assertTrue(pay(12));
        LYTPayLayout screen = openPayScreen();
        // true means the back key was consumed: the screen stays open and asks instead of closing.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue to pay？", shadowOf(dialog).getTitle().toString());
        assertFalse(screen.isFinishing());
        // The neutral button closes the screen; finishing can happen after posted work runs, hence
        // waitFor.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(waitFor(screen::isFinishing));
    }
}
