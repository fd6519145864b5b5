/*
 * Writes a caught exception to the warning log, with its stack trace, under the gyyxsdk tag.
 */
package cn.mividor.gyyxsdk.utils;

import android.util.Log;

/**
 * 记录捕获的异常
 */
public class LOGGER {
    private static final String TAG = "gyyxsdk";

    public static void info(Exception e) {
        Log.w(TAG, String.valueOf(e), e);
    }
}
