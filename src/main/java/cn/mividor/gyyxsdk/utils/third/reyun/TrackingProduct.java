/*
 * Forwards account, payment, order, ad and session events to the Tracking SDK and mirrors each one
 * to StatisticsModel.uploadReYunBack under an event name. init must run first. It reads the
 * tracking key and channel from the manifest meta-data and sets the shared isNeedTracking flag,
 * which every other method checks before doing anything, so with no key all calls do nothing. init
 * also sets startTime, which exit uses to measure the session length.
 */
package cn.mividor.gyyxsdk.utils.third.reyun;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.Util;

import com.reyun.tracking.sdk.Tracking;

public class TrackingProduct {
    /**
     * Milliseconds at init; exit subtracts it to get the app duration.
     */
    private static long startTime;
    private static StatisticsModel statisticsModel;
    /**
     * Stays false until init finds a non-empty key, which also keeps the other methods from
     * touching statisticsModel when init has never run.
     */
    private static boolean isNeedTracking = false;

    public static void init(Application app) {

        statisticsModel = new StatisticsModel(app);
        startTime = System.currentTimeMillis();

        String appkey = Util.getMainfestApplicationMetaData(app, "cn.flypig.tracking.key");
        String channel = Util.getMainfestApplicationMetaData(app, "cn.flypig.tracking.channel");
        if (TextUtils.isEmpty(appkey)) {
            isNeedTracking = false;
            return;
        }
        isNeedTracking = true;
        if (TextUtils.isEmpty(channel))
            channel = "_default_";
        Tracking.setDebugMode(LogUtil.isDebug);
        Tracking.initWithKeyAndChannelId(app, appkey, channel);
        statisticsModel.uploadReYunBack("init", "");
    }


    public static void register(String accountId) {
        if (!isNeedTracking) return;
        Tracking.setDebugMode(LogUtil.isDebug);
        Log.i("reyunTest", "向热云发送了注册 " + accountId);
        Tracking.setRegisterWithAccountID(accountId);
        statisticsModel.uploadReYunBack("register", accountId);
    }

    public static void login(String accountId) {
        if (!isNeedTracking) return;
        Tracking.setDebugMode(LogUtil.isDebug);
        Tracking.setLoginSuccessBusiness(accountId);
        statisticsModel.uploadReYunBack("login", accountId);
    }

    /***
     * 用户注册或登录调用
     * 调完注册接口后， 直接走登录接口
     */
    public static void actionAccountJson(String json) {

        // Reports only when the JSON yields a non-empty account. A new registration is reported as
        // register followed by login; an existing account is reported as login only.
        if (!isNeedTracking) return;
        Log.i("reyunTest", json);
        String account = JsonUtil.getUserMaskByJson(json);
        if (TextUtils.isEmpty(account)) return;
        boolean isReg = JsonUtil.getIsRegisterByJson(json);
        if (isReg) {
            register(account);
        }
        login(account);
    }

    public static void payment(String orderId, String paymentType, float revenue) {

        if (!isNeedTracking) return;
        // Currency is fixed to CNY for both payments and orders.
        Tracking.setPayment(orderId, paymentType, "CNY", revenue);
        statisticsModel.uploadReYunBack("payment", "");
    }

    public static void order(String orderId, float revenue) {
        if (!isNeedTracking) return;
        Tracking.setOrder(orderId, "CNY", revenue);
        statisticsModel.uploadReYunBack("order", "");
    }

    public static void sendEvent(String eventName) {
        if (!isNeedTracking) return;
        Tracking.setEvent(eventName);
        statisticsModel.uploadReYunBack(eventName, "");
    }

    public static void exit() {
        if (!isNeedTracking) return;
        // Session length in milliseconds: init at 10,000 and exit at 70,000 gives 60,000, which is
        // reported before exitSdk shuts the SDK down.
        long campaignTime = System.currentTimeMillis() - startTime;
        appDuration(campaignTime);
        Tracking.exitSdk();
        statisticsModel.uploadReYunBack("exit", "");
    }

    private static void appDuration(long appDurationTime) {
        if (!isNeedTracking) return;
        Tracking.setAppDuration(appDurationTime);
        statisticsModel.uploadReYunBack("appDuration", "");
    }

    public static void setAdShow(String ifa, String adNetworkId, String adRequestId) {
        if (!isNeedTracking) return;
        Tracking.setAdShow(ifa, adNetworkId, adRequestId);
        statisticsModel.uploadReYunBack("setAdShow", "");
    }

    public static void setAdClick(String ifa, String adNetworkId) {
        if (!isNeedTracking) return;
        Tracking.setAdClick(ifa, adNetworkId);
        statisticsModel.uploadReYunBack("setAdClick", "");
    }
}
