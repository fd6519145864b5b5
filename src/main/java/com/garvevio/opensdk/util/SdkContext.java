package com.garvevio.opensdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garvevio.opensdk.AuthInfo;

/**
 * Process-wide SDK state. The app id, public key and settings live in static state, as initialize
 * sets them before init runs.
 */
public class SdkContext {
    public static int bindedReward;
    public static boolean loginChecked;
    public static String purchaseUuid;
    public static String purchaseGUid;

    private static final SdkSettings settings = new SdkSettings();
    private static Context appContext;
    private static AuthInfo authInfo;
    private static String appId;
    private static String publicKey;

    public static void init(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    public static SdkSettings getSettings() {
        return settings;
    }

    public static void setAuthInfo(AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    /** @return an error message when the key is empty, else null */
    public static String setPublicKey(String key) {
        publicKey = key;
        return TextUtils.isEmpty(key) ? SdkConfig.getPublicKeyError() : null;
    }

    public static String getPublicKey() {
        return publicKey;
    }

    public static void onInitialized() {
        Logger.log("sdk initialized, appId = " + appId);
    }

    /** Forgets the login: every API reports 401 until the next initialize logs in again. */
    public static void onLogout() {
        authInfo = null;
        bindedReward = 0;
        loginChecked = false;
    }

    public static String getRewardResult() {
        return "{\"bindedReward\":" + bindedReward + "}";
    }

    public static String getPackageName() {
        return appContext == null ? null : appContext.getPackageName();
    }
}
