/*
 * Singleton that times play-time limits on the main looper. start and resume call load, which
 * fetches AntiOnlineInfo for the stored token; schedule then posts one toast per tip and one
 * overtime task. Every load and every stop clears the pending tasks, so only one set of timers is
 * live. The context field must be set first, or load does nothing.
 */
package cn.mividor.gyyxsdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.bean.AntiOnlineInfo;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;

/**
 * 游戏时长控制（AntiOnlineInfo）：登录后按服务器给的今日在线时长，到点显示提示，到在线上限时登出
 */
public class AntiAddictController {
    private static AntiAddictController instance;
    /** 游戏的 Activity，init 时设置 */
    public Context context;
    /**
     * A main-looper Handler, so the scheduled toasts and the dialog run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public static synchronized AntiAddictController getInstance() {
        if (instance == null) {
            instance = new AntiAddictController();
        }
        return instance;
    }

    /**
     * 可重复调用：每次重新取在线时长并替换之前的计时
     */
    public void start() {
        started = true;
        load();
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 回到游戏时与服务器重新同步；未开始或已停止时不做任何事
     */
    public void resume() {
        if (started) {
            load();
        }
    }

    private void load() {
        // The timers are cleared before the early returns, so a reload without a context or token
        // still cancels the old ones.
        handler.removeCallbacksAndMessages(null);
        if (context == null) {
            return;
        }
        AccountModel accountModel = new AccountModel(context);
        String token = accountModel.loadAccountToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        accountModel.loadAntiOnline(token, new GyyxModelListener() {
            @Override
            public void onSuccess(String json) {
                AntiOnlineInfo info = AntiOnlineInfo.covert4Json(json);
                // started is checked again because stop may have been called while the request was
                // in flight.
                if (started && info != null) {
                    schedule(info);
                }
            }

            @Override
            public void onFail(int code, String body) {
            }
        });
    }

    private void schedule(final AntiOnlineInfo info) {
        handler.removeCallbacksAndMessages(null);
        while (!info.antiOnlineStack.isEmpty()) {
            final AntiOnlineInfo.AntiOnlineDesc desc = info.antiOnlineStack.pop();
            // The delay is the tip time minus loginMillisecond, e.g. 3600000 − 600000 waits
            // 3000000 ms. A negative delay runs as soon as possible.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIThreadUtil.showToast(context, desc.tips);
                }
            }, desc.dateTimeMillisecond - info.loginMillisecond);
        }
        // 上限为 0 时不限时长
        if (info.maximumOnLineMillisecond > 0) {
            // Clamped at zero, so a login that is already past the limit triggers overtime at
            // once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    overtime(info.overtimeTips);
                }
            }, Math.max(0, info.maximumOnLineMillisecond - info.loginMillisecond));
        }
    }

    private void overtime(String tips) {
        UIThreadUtil.showNotificationDialog(context, tips);
        GyyxListener logoutListener = ListenerManager.getLogoutListener();
        if (logoutListener != null) {
            GyyxMobile.getInstance().logout(logoutListener, context);
        } else {
            // Without a game logout listener, the controller stops its own timers and clears the
            // stored account itself.
            stop();
            new AccountModel(context).cleanAll();
        }
    }
}
