/*
 * Thin wrappers over android.util.Log: info, debug and error share one fixed tag, and the
 * two-argument debug logs under the caller's tag.
 */
package com.garvevio.opensdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "GarveVioOpenSDK";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
