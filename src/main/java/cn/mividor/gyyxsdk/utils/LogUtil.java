/*
 * Debug logging that stays silent unless the public isDebug flag is set. The flag is checked on
 * every call, so it can be changed at runtime.
 */
package cn.mividor.gyyxsdk.utils;

import android.util.Log;

/**
 * 调试日志，isDebug 为 false 时不输出
 */
public class LogUtil {
    private static final String TAG = "gyyxsdk";
    public static boolean isDebug = false;

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }
}
