/*
 * Reads and writes single strings in a named private SharedPreferences file. GyyxSdkBaseAdapter
 * uses it for the stored fingerprint.
 */
package cn.mividor.extension.util;

import android.content.Context;

public class SharePrefHelper {
    /** 没有保存过时返回 "" */
    public static String getStringFromSp(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveStringToSp(Context context, String file, String key, String value) {
        // apply writes to disk asynchronously, but the in-memory value is visible at once to a
        // following getStringFromSp.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
