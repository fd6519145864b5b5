package com.garvevio.opensdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvevio.opensdk.util.OpenSdkUtils;

/**
 * Stored login, advertising and device ids. The preferences are kept statically once loaded, as
 * the getters take no Context.
 */
public class AuthStorage {
    private static final String PREFS = "garvevio_opensdk";
    private static final String KEY_AD_ID = "advertising_id";
    private static final String KEY_APP_INFO = "app_info";
    private static final String KEY_CACHE_DATA = "cache_data";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_PACKAGE_HASH = "package_hash";
    private static final String KEY_BIND_EMAIL = "bind_email_";

    private static SharedPreferences prefs;

    private static SharedPreferences prefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs;
    }

    /** Loads the stored state and gives the AuthInfo this device's id, kept from the first start. */
    public static void load(Context context, AuthInfo authInfo) {
        SharedPreferences sp = prefs(context);
        String deviceId = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = OpenSdkUtils.getDeviceId(context);
            sp.edit().putString(KEY_DEVICE_ID, deviceId)
                    .putString(KEY_PACKAGE_HASH, OpenSdkUtils.md5(context.getPackageName())).apply();
        }
        authInfo.setDeviceId(deviceId);
    }

    public static void saveAdvertisingId(Context context, String advertisingId) {
        prefs(context).edit().putString(KEY_AD_ID, advertisingId).apply();
    }

    public static String getAdvertisingId() {
        return get(KEY_AD_ID);
    }

    /** Forgets the stored login. */
    public static void clear(Context context) {
        prefs(context).edit().remove(KEY_APP_INFO).remove(KEY_CACHE_DATA).apply();
    }

    /** {"user_id","token","bindedReward",...} of the last login. */
    public static String getAppInfo() {
        return get(KEY_APP_INFO);
    }

    public static void saveLoginResult(Context context, String json) {
        prefs(context).edit().putString(KEY_APP_INFO, json).apply();
    }

    /** The checked login data handed to the game; a later login hands it again. */
    public static String getCacheData() {
        return get(KEY_CACHE_DATA);
    }

    public static void saveCacheData(Context context, String data) {
        prefs(context).edit().putString(KEY_CACHE_DATA, data).apply();
    }

    /** 1 once the user's email is bound (or binding was declined). */
    public static int getBindEmailState(String userId) {
        return prefs == null ? 0 : prefs.getInt(KEY_BIND_EMAIL + userId, 0);
    }

    public static void setBindEmailState(String userId, int state) {
        if (prefs != null) {
            prefs.edit().putInt(KEY_BIND_EMAIL + userId, state).apply();
        }
    }

    public static String getSavedDeviceId() {
        return get(KEY_DEVICE_ID);
    }

    public static String getSavedPackageHash() {
        return get(KEY_PACKAGE_HASH);
    }

    private static String get(String key) {
        return prefs == null ? null : prefs.getString(key, null);
    }
}
