/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier,
 * so screens can find layouts and views without compile-time R references.
 */
package cn.mividor.gyyxsdk.utils;

import android.content.Context;

/**
 * 按名字查找资源
 */
public class RHelper {

    private static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches both the name and the type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutResIDByName(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getIdResIDByName(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableResIDByName(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getColorResIDByName(Context context, String name) {
        return getResId(context, name, "color");
    }

    /**
     * @return 字符串资源的内容
     */
    public static String getStringResNameByName(Context context, String name) {
        // With an unknown name the id is 0, and getString then throws Resources.NotFoundException.
        return context.getString(getResId(context, name, "string"));
    }
}
