/*
 * Reads one application-level meta-data value from the manifest and returns it as text, or null
 * when it is missing.
 */
package cn.mividor.gyyxsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 工具方法
 */
public class Util {

    /**
     * 读取 manifest 中 application 的 meta-data，没有时返回 null
     */
    public static String getMainfestApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Non-string values are converted with toString; for example, an integer 123 comes
            // back as "123".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package-lookup failure is also reported as null.
            return null;
        }
    }
}
