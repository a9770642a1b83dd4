/*
 * Stand-in for the game engine's activity (Cocos2d-x). It has no GL thread: runOnGLThread runs the
 * task on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    /**
     * Cocos2d-x queues this on its GL thread, whereas runOnUiThread runs it at once when already
     * on the UI thread.
     */
    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
