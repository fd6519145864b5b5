/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not available here). It renders
 * nothing; runOnGLThread runs each runnable, in order, on one thread that stands in for the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor();

    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
