/*
 * Base for the Robolectric tests. Each test gets a fresh SdkServer, started before it and stopped
 * after it, and launches Honor against it. Helpers pump the main looper while background threads
 * finish, and read what reached Lua from log lines tagged Lua of the form "call <id> <answer>"
 * then "release <id>". openPayScreen and webViewOf play the device's part in web pay, and statuses
 * lists the lifecycle reports.
 */
package com.leying.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.u8.sdk.plugin.LYTPay.LYTPayLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/** Honor under Robolectric beside the SDK server stand-in, and what Lua receives through the bridge stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class HonorRun {

    protected SdkServer server;
    protected ActivityController<Honor> honor;

    @Before
    public void startServer() throws IOException {
        server = new SdkServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Android starts the launcher activity on a phone with a device id: created, started, resumed. */
    protected Honor launch() {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Set before the activity is built, so ClientInfo.getDeviceId returns this value rather
        // than ANDROID_ID and tests know the login account.
        shadowOf(phone).setDeviceId("860000000000001");
        // setup runs create, start, resume and visible, so both onCreate and onResume have run
        // when this returns.
        honor = Robolectric.buildActivity(Honor.class).setup();
        return honor.get();
    }

    /** Runs the main looper until done holds, for at most ten seconds; answers whether it holds. */
    protected static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms make the ten seconds; each round runs whatever other threads have
        // posted to the main looper, which waits until idle is called.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle after the loop, so a result posted during the last sleep is still seen.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The bridge's log lines about one Lua function id, in order. */
    protected static List<String> lua(int id) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
            // The trailing space keeps ids apart: for id 1, a line "call 12 ..." doesn't match.
            if (item.msg.startsWith("call " + id + " ") || item.msg.equals("release " + id)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** Waits until Lua's id is released, checks that it was answered once before, and gives that answer. */
    protected static String answerOf(int id) throws InterruptedException {
        assertTrue("Lua id " + id + " is released", waitFor(() -> lua(id).contains("release " + id)));
        List<String> lines = lua(id);
        // Exactly two lines, the call and then the release, mean Lua was answered once; the
        // message shows the lines on failure.
        assertEquals(lines.toString(), 2, lines.size());
        assertEquals("release " + id, lines.get(1));
        // For example, "call 9 abc" gives abc.
        return lines.get(0).substring(("call " + id + " ").length());
    }

    /** The game pauses and the web pay screen that it started comes up and loads its page. */
    protected LYTPayLayout openPayScreen() throws InterruptedException {
        // Honor is paused before the screen is built, as on a device, so a later honor.resume()
        // runs onResume.
        Intent intent = shadowOf(honor.get()).getNextStartedActivity();
        honor.pause();
        LYTPayLayout screen = Robolectric.buildActivity(LYTPayLayout.class, intent).setup().get();
        assertTrue(waitFor(() -> webViewOf(screen) != null));
        return screen;
    }

    /** The WebView that the screen puts in its container once its task has run. */
    protected static WebView webViewOf(LYTPayLayout screen) {
        // The id is looked up by name at runtime; getChildAt(0) is null until the screen has added
        // its WebView, which is what openPayScreen waits for.
        ViewGroup container = screen.findViewById(screen.getResources().getIdentifier(
                "lyt_aliPay_container", "id", screen.getPackageName()));
        return (WebView) container.getChildAt(0);
    }

    /** The statuses of the reports that the server accepted, in order. */
    protected List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        // Each /device_on report carries a lifecycle status such as create, resume or pause.
        server.received("/device_on").forEach(report -> statuses.add(report.getString("status")));
        return statuses;
    }
}
