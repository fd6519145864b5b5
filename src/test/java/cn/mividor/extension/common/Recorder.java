/*
 * Test listener that stores the kind of the last callback in what, along with its bundle or
 * exception; await and waitUntil poll a condition while running the main looper.
 */
package cn.mividor.extension.common;

import android.os.Bundle;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Records what a GyyxListener receives; await() idles the main looper until a callback came.
 */
public class Recorder implements GyyxListener {
    /**
     * Fields are volatile because callbacks may arrive on a different thread from the one that
     * polls them.
     */
    public volatile String what;
    public volatile Bundle bundle;
    public volatile Exception exception;

    @Override
    public void onComplete(Bundle bundle) {
        this.bundle = bundle;
        what = "complete";
    }

    @Override
    public void onError(Bundle bundle) {
        this.bundle = bundle;
        what = "error";
    }

    @Override
    public void onCancel() {
        what = "cancel";
    }

    @Override
    public void onException(Exception e) {
        exception = e;
        what = "exception";
    }

    public Recorder await() throws Exception {
        waitUntil(() -> what != null);
        return this;
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs the tasks queued on the main looper, so posted callbacks fire, then
        // sleeps 20 ms to let background work progress; past the deadline it fails with an
        // AssertionError.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
