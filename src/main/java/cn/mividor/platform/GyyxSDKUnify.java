/*
 * Singleton facade over GyyxSDKExtract: every public method forwards to the adapter, and the ones
 * that need integration settings first build them once through getConfig. The settings are five
 * values read with Utils.getSetting and cached in a field, so the first of init, login, logout or
 * recharge fixes them for the process. hasMethods reads that field directly, so one of those calls
 * has to happen first.
 */
package cn.mividor.platform;

import android.app.Activity;
import android.content.Context;

import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.common.GyyxListener;
import cn.mividor.extension.util.Utils;
import cn.mividor.platform.module.GyyxSDKExtract;

import java.util.ArrayList;
import java.util.Map;

/**
 * 统一 SDK 的入口：游戏只调用这里，由渠道适配器 GyyxSDKExtract 完成。
 * 接入参数读自随应用发布的 res/values/gyyx_unify.xml。
 */
public class GyyxSDKUnify {
    private static GyyxSDKUnify instance;
    /**
     * Fetched once when the singleton is constructed and shared by every call.
     */
    private final GyyxSDKExtract adapter = GyyxSDKExtract.getInstance();
    private GyyxConfigParameters config;

    private GyyxSDKUnify() {
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized GyyxSDKUnify getInstance() {
        if (instance == null) {
            instance = new GyyxSDKUnify();
        }
        return instance;
    }

    /**
     * Built the first time from five settings (app id, key, extend id, orientation and method
     * list), then returned unchanged whatever context is passed later.
     */
    private GyyxConfigParameters getConfig(Context context) {
        if (config == null) {
            config = new GyyxConfigParameters(Utils.getSetting(context, "gyyx_app_id"),
                    Utils.getSetting(context, "gyyx_app_key"), Utils.getSetting(context, "gyyx_extend_id"),
                    Utils.getSetting(context, "gyyx_orientation"), Utils.getSetting(context, "gyyx_method_list"));
        }
        return config;
    }

    public void init(Activity activity, GyyxListener listener) {
        adapter.initGYApp(getConfig(activity), activity, listener);
    }

    /** "logout"：SDK 自己发起的注销（如悬浮窗）通知到这里 */
    public void setExtendListener(String type, GyyxListener listener) {
        adapter.setExtendListener(type, listener);
    }

    public void login(Activity activity, GyyxListener listener) {
        adapter.loginGYApp(getConfig(activity), listener, activity);
    }

    public void logout(Activity activity, GyyxListener listener) {
        adapter.logoutGYApp(getConfig(activity), listener, activity);
    }

    public void showUserCenter(Activity activity, GyyxListener listener) {
        adapter.showUserCenterGYApp(activity, listener);
    }

    public void exit(Activity activity, GyyxListener listener) {
        adapter.exitGYApp(activity, listener);
    }

    /** 初始化完成后调用 */
    public boolean[] hasMethods(String[] methods) {
        // Uses the cached field without getConfig, so before any config-building call it passes
        // null to the adapter.
        return adapter.hasMethods(config, methods);
    }

    public void getGyyxLifeFingerprint(GyyxListener listener) {
        adapter.getGyyxLifeFingerprint(listener);
    }

    public void sendEvent(String eventInfo) {
        adapter.sendEvent(eventInfo);
    }

    public void setAdShow(String key, String advertiser_id, String ad_id) {
        adapter.setAdShow(key, advertiser_id, ad_id);
    }

    public void setAdClick(String key, String advertiser_id) {
        adapter.setAdClick(key, advertiser_id);
    }

    public void applyForPermission(ArrayList<String> permissions, Activity activity) {
        adapter.applyForPermission(permissions, activity);
    }

    /** 角色进入游戏 */
    public void postEnterGameLog(Map<String, String> map, Activity activity) {
        adapter.uploadLoginMessage(activity, map);
    }

    /** 角色升级（isLevelUp）或创建（上报 0 级） */
    public void postUserLevelUpGameLog(Map<String, String> map, Activity activity, boolean isLevelUp) {
        // The adapter's flag is the inverse: isLevelUp false (a new role) sends true, and a
        // level-up sends false.
        adapter.uploadUserMessage(activity, map, !isLevelUp);
    }

    /**
     * 充值。payChannel 是游戏选的支付方式，本渠道只有一种，不往下传；order 是游戏订单号，
     * notifyUrl 是游戏的到账通知地址，obligate 是附加信息（会被加入 "need_good"）。
     */
    public void recharge(Activity activity, String payChannel, String item, double price, int count,
                         String order, String notifyUrl, Map obligate, GyyxListener listener) {
        // Every argument except payChannel is forwarded in the same order, with the cached config
        // first.
        adapter.rechargeGYApp(getConfig(activity), item, price, count, order, notifyUrl, obligate, activity, listener);
    }

    public void resume(Activity activity) {
        adapter.resumeGYApp(activity);
    }

    public void pause() {
        adapter.pauseGYApp();
    }

    public void destroy() {
        adapter.destoryGYApp();
    }
}
