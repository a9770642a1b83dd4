/*
 * Replays a file of Lua calls against a launched Honor and prints what came back on the Lua log,
 * then every request the server accepted. The pay helper handles both outcomes of Functions.pay: a
 * toast when no web pay is offered, or the web pay screen, which it drives until the pay id
 * returns to Lua.
 */
package com.leying.honor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.u8.sdk.plugin.LYTPay.LYTPayLayout;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import studio.dorbeno.honor.Functions;

/**
 * The start example, not part of the test run: starts the SDK server stand-in, launches Honor and plays
 * the Lua side with the calls of a file (-Dcalls=..., lua-calls.txt when not given), one a line:
 * "name [id] [argument]". It prints what Lua gets back and what the server accepted. Where a call opens
 * the web pay screen, it does the device's part: pauses the game, shows the screen, lets the page load and
 * presses the page's pay button, then brings the game back.
 */
public class StartExample extends HonorRun {

    /**
     * Counts the Lua log lines already printed, so printLua prints only newer ones.
     */
    private int printed = 0;

    @Test
    public void play() throws Exception {
        launch();
        // The result is not checked; the calls start once resume is reported or after ten seconds.
        waitFor(() -> statuses().contains("resume"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "lua-calls.txt")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("Lua -> " + line);
            // Splitting into at most three parts lets the last argument contain spaces, e.g.
            // "sendToBI shopOpen a b" gives the name shopOpen and the data "a b".
            String[] call = line.trim().split(" ", 3);
            switch (call[0]) {
                case "getDeviceInfo": Functions.getDeviceInfo(Integer.parseInt(call[1])); break;
                case "getIMEI": Functions.getIMEI(Integer.parseInt(call[1])); break;
                case "getType": Functions.getType(Integer.parseInt(call[1])); break;
                case "getUUID": Functions.getUUID(Integer.parseInt(call[1])); break;
                // Waiting for the answer stores the token before the next line runs.
                case "login": Functions.login(Integer.parseInt(call[1])); answerOf(Integer.parseInt(call[1])); break;
                case "switchAccount": Functions.switchAccount(); break;
                // Split into two parts so the whole JSON after the name, spaces included, is the
                // argument.
                case "onLYSDKData": Functions.onLYSDKData(line.trim().split(" ", 2)[1]); break;
                case "pay": pay(call[2], Integer.parseInt(call[1])); break;
                case "sendToBI": Functions.sendToBI(call[1], call[2]); break;
                // An unknown name only prints a note; a missing id makes parseInt or the array
                // index throw, which ends the run.
                default: System.out.println("   no such entry in Functions");
            }
            printLua();
        }
        // The closing pause and the half-second wait give the sender thread time to deliver the
        // pause report before the server's records are printed.
        honor.pause();
        Thread.sleep(500);
        for (String path : new String[] {"/device", "/device_on", "/login", "/begin_pay", "/bi"}) {
            server.received(path).forEach(data -> System.out.println("server accepted " + path + " " + data));
        }
    }

    private void pay(String order, int id) throws Exception {
        Functions.pay(order, id);
        // Either a started activity (web pay) or a toast (no pay channel) ends the wait.
        waitFor(() -> shadowOf(honor.get()).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        if (shadowOf(honor.get()).peekNextStartedActivity() == null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        LYTPayLayout screen = openPayScreen();
        WebView page = webViewOf(screen);
        ShadowWebView web = shadowOf(page);
        String url = web.getLastLoadedUrl();
        System.out.println("   pay screen loads " + url);
        // Robolectric loads no page, so the page's finish is announced by hand; the screen then
        // loads its own follow-up URL, printed next.
        web.getWebViewClient().onPageFinished(page, url);
        System.out.println("   page loaded; the screen calls " + web.getLastLoadedUrl());
        Object pageInterface = web.getJavascriptInterface("lytapptojs");
        // The interface method is found by name and made accessible, so this code needs no
        // reference to the interface's type.
        Method paid = pageInterface.getClass().getMethod("LYTCallPaySuccess");
        paid.setAccessible(true);
        paid.invoke(pageInterface);
        System.out.println("   page: lytapptojs.LYTCallPaySuccess(); pay screen finishing: " + screen.isFinishing());
        // Resuming runs Honor.onResume, which answers the pay id to Lua; answerOf checks that it
        // came once.
        honor.resume();
        answerOf(id);
    }

    private void printLua() throws InterruptedException {
        // Runs posted work first, so answers already queued for the main thread are logged before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Lua");
        for (; printed < lines.size(); printed++) {
            System.out.println("   Lua <- " + lines.get(printed).msg);
        }
    }
}
