/*
 * Stores the callbacks the game registers for init, login, logout and recharge in static fields,
 * so SDK screens can report results without holding a reference to the game. Each setter replaces
 * the previous listener, and each getter returns null until its setter has run.
 */
package cn.mividor.gyyxsdk.utils.manager;

import cn.mividor.gyyxsdk.GyyxListener;

/**
 * 游戏设置的监听
 */
public class ListenerManager {
    private static GyyxListener initListener;
    private static GyyxListener loginListener;
    private static GyyxListener logoutListener;
    private static GyyxListener rechargeListener;
    /** 悬浮窗切换帐号时为 true：登录页的取消与失败不通知游戏 */
    public static boolean isSwitchAccount = false;

    public static GyyxListener getInitListener() {
        return initListener;
    }

    public static void setInitListener(GyyxListener listener) {
        initListener = listener;
    }

    public static GyyxListener getLoginListener() {
        return loginListener;
    }

    public static void setLoginListener(GyyxListener listener) {
        loginListener = listener;
    }

    public static GyyxListener getLogoutListener() {
        return logoutListener;
    }

    public static void setLogoutListener(GyyxListener listener) {
        logoutListener = listener;
    }

    public static GyyxListener getRechargeListener() {
        return rechargeListener;
    }

    public static void setRechargeListener(GyyxListener listener) {
        rechargeListener = listener;
    }
}
