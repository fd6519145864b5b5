/*
 * Screen helpers for the game activity: reading the current orientation, keeping the screen on,
 * recording the SDK layout orientation in GameParamManager, and converting pixels to dp.
 */
package cn.mividor.gyyxsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

/**
 * 屏幕相关
 */
public class ScreenUtil {

    /**
     * @return Configuration.ORIENTATION_LANDSCAPE 或 ORIENTATION_PORTRAIT
     */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * 游戏窗口保持常亮
     */
    public static void initWindowScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * @param screenOrientation "landscape" 时 sdk 页面用横屏布局，否则用竖屏（protrait）布局
     */
    public static void initScreenOrientation(String screenOrientation) {
        // Any value other than exactly "landscape", including null or "Landscape", selects the
        // portrait layout.
        GameParamManager.setScreenOrientation("landscape".equals(screenOrientation));
    }

    public static int px2dip(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest dp; for example, 75 px at density 2.0
        // gives 37.5 + 0.5 = 38.
        return (int) (px / scale + 0.5f);
    }
}
