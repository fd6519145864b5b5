/*
 * Static helpers used across the SDK: dp-to-pixel conversion and rounded drawables for the
 * built-in views, device and advertising identifiers, MD5 hashing and request signing, and opening
 * URLs in a Custom Tab. signParams and needsRefresh read shared state from SdkContext and
 * AuthStorage, so that state must be set up before they are called. getBrowserPackage memoises its
 * choice in a static field, which openUrlWithPackage reuses on later calls. Toasts also go through
 * here, and the latest one is kept in a public static field.
 */
package com.garvevio.opensdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.Settings;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garvevio.opensdk.AuthInfo;
import com.garvevio.opensdk.AuthStorage;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Util
 */

public class OpenSdkUtils {

    /**
     * The most recently shown toast; each showToast call replaces it.
     */
    public static Toast lastToast;

    /**
     * Browser chosen by getBrowserPackage. It stays null until a browser supporting Custom Tabs is
     * found.
     */
    private static String cachedBrowserPackage;

    public static int dpToPx(Context context, int dp) {
        // The float result is truncated, not rounded: 3dp at density 2.625 is 7.875 and becomes 7.
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics()));
    }

    public static GradientDrawable createRoundedDrawable(int color, int cornerRadius) {
        return createCornerDrawable(color, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    //左上，右上，右下，左下
    public static GradientDrawable createCornerDrawable(int color, int topLeftRadius, int topRight, int bottomRight, int bottomLeft) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(color);
            // Each corner takes an x and a y radius, and passing the same value for both makes
            // every corner circular.
            drawable.setCornerRadii(new float[]{
                    topLeftRadius, topLeftRadius, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
            return drawable;
        } catch (Exception e) {
            Logger.error("createRectangleDrawable error: " + e.getMessage());
            // On failure, a plain drawable with no colour or corners is returned, so callers never
            // get null.
            return new GradientDrawable();
        }
    }

    public static String getAndroidId(Context context) {
        try {
            // Can still return null when the setting is absent. Only an exception maps to the
            // empty string.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return "";
    }

    //md5加密
    public static String md5(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }

        // Hashes the string's bytes in the platform default charset. The loop pads each byte to
        // two hex digits, so the result is 32 lowercase hex characters.
        messageDigest.update(str.getBytes());

        byte[] bytes = messageDigest.digest();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i] & 0xFF);
            // For example, byte 0x0A gives "a", which is padded to "0a".
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Concatenates each parameter's key and value in key order, then appends the timestamp, the
     * sign key and, when configured, the sign suffix, and returns the MD5 of the whole string. For
     * example, {b=2, a=1} with timestamp 100 and key K hashes "a1b2100K". A null map returns null
     * instead of a signature.
     */
    public static String signParams(Map<String, Object> params, long timeStamp) {
        // 根据参数名从小到大排序
        StringBuffer stringBuffer = new StringBuffer();
        String sign = null;
        AuthInfo config = SdkContext.getAuthInfo();

        if (params != null) {
            List<Map.Entry<String, Object>> entryList = new ArrayList<Map.Entry<String, Object>>(params
                    .entrySet());
            Collections.sort(entryList, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                    // String.compareTo orders keys by UTF-16 code unit, so uppercase letters sort
                    // before lowercase ones. A null key would throw here.
                    return o1.getKey().compareTo(o2.getKey());
                }
            });

            for (int i = 0; i < entryList.size(); i++) {
                Map.Entry<String, Object> entry = entryList.get(i);
                stringBuffer.append(entry.getKey());
                // StringBuffer.append(Object) writes a null value as the text "null", which then
                // becomes part of the signed string.
                stringBuffer.append(entry.getValue());
            }

            stringBuffer.append(timeStamp);
            stringBuffer.append(config.getSignKey());

            if (config.hasSignSuffix()) {
                stringBuffer.append(config.getSignSuffix());

            }

            sign = OpenSdkUtils.md5(stringBuffer.toString());
        }

        return sign;
    }


    private static void openUrlWithPackage(Activity context, CustomTabsIntent customTabsIntent, Uri uri) {
        // May be null, and setPackage(null) then clears the package restriction so the system
        // picks any handler.
        String packageName = OpenSdkUtils.getBrowserPackage(context);
        Logger.debug("packageName = " + packageName);
        try {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            // If the tab cannot launch, this falls back to a plain VIEW intent handled by the
            // system default app. An exception from this second launch is not caught.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }

    }

    public static void openCustomTab(Activity activity, String url) {
        Bundle headers = new Bundle();
        headers.putString("sdk_version", "2.0.0");
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true).build();
        // Browsers that honour Browser.EXTRA_HEADERS add these headers to the request for this
        // URL.
        customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, headers);

        Logger.debug("tester openCustomTab url = " + url);
        openUrlWithPackage(activity, customTabsIntent, Uri.parse(url));
    }

    public static void showToast(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        lastToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    /**
     * close a stream
     *
     * @param closeable
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Probes the three Play services classes by name, so that getAdvertisingId only references
     * them when the libraries are present in the app.
     */
    private static boolean hasGoogleSdk() {
        try {
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Class.forName("com.google.android.gms.common.ConnectionResult");
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    private static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String CHROME_BETA_PACKAGE = "com.chrome.beta";
    private static final String CHROME_DEV_PACKAGE = "com.chrome.dev";
    private static final String CHROME_GOOGLE_PACKAGE = "com.google.android.apps.chrome";
    private static final String CUSTOM_TABS_SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService";

    /**
     * Returns true when any activity resolved for the intent declares a filter with at least one
     * data authority and one data path, that is, an app tied to specific URLs rather than a
     * general browser. GET_RESOLVED_FILTER is what fills resolveInfo.filter. A RuntimeException
     * from the package manager is logged and treated as false.
     */
    private static boolean hasSpecializedHandler(Context context, Intent intent) {
        try {
            final PackageManager pm = context.getPackageManager();

            final List<ResolveInfo> handlers =
                    pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            if (handlers == null || handlers.size() == 0) {
                return false;
            }
            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (filter == null) continue;
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue;
                if (resolveInfo.activityInfo == null) continue;
                return true;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.error(
                    "Runtime exception while getting specialized handlers");
        }
        return false;
    }

    /**
     * Returns true in three cases: there was no old public key but there is a new one; both keys
     * are longer than 16 characters and their first 16 characters differ; or the saved device ID
     * or saved package hash differs from the current value. Shorter keys skip the prefix check,
     * and an old key with an empty new key falls through to the device and package comparison. For
     * example, old "" and new "abc" gives true.
     */
    public static boolean needsRefresh(String oldRsaPubkey, String newRsaPubkey) {
        boolean rsaRefresh = (TextUtils.isEmpty(oldRsaPubkey) && !TextUtils.isEmpty(newRsaPubkey));
        if (rsaRefresh) {
            return true;
        }

        rsaRefresh = (!TextUtils.isEmpty(oldRsaPubkey) && !TextUtils.isEmpty(newRsaPubkey)
                && oldRsaPubkey.length() > 16 && newRsaPubkey.length() > 16)
                && !TextUtils.equals(oldRsaPubkey.substring(0, 16), newRsaPubkey.substring(0, 16));

        if (!rsaRefresh) {
            String oldDeviceId = AuthStorage.getSavedDeviceId();
            String newDeviceId = SdkContext.getAuthInfo().getDeviceId();

            String oldPackage = AuthStorage.getSavedPackageHash();
            // The current package name is hashed with md5 before it is compared with the saved
            // package hash.
            String newPackage = OpenSdkUtils.md5(SdkContext.getPackageName());

            rsaRefresh = !TextUtils.equals(oldDeviceId, newDeviceId) ||
                    !TextUtils.equals(oldPackage, newPackage);
        }
        return rsaRefresh;
    }

    /**
     * Gets the metadata of the application from AndroidManifest.xml
     *
     * @param context
     * @return
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the package is not found. metaData itself is null when the manifest
            // declares no meta-data.
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAdvertisingId(Context context) {
        if (hasGoogleSdk()) {
            try {
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                    return null;
                }
                // Google Play Services is available
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo != null) {
                    String adid = adInfo.getId();
                    Logger.debug("getClientAdvertingID adid>" + adid);
                    return adid;
                }
            } catch (IOException e) {
                Logger.error("getClientAdvertingID Unrecoverable error connecting to Google Play services (e.g. the old version of the service doesn't support getting AdvertisingId)");
            } catch (Exception e) {
                Logger.error("getClientAdvertingID string adid : unknow exception(" + e.getMessage() + ")");
            }
        }
        // Also reached when the lookup fails or returns no info, not only when the classes are
        // missing. Every such path returns null.
        Logger.debug("getClientAdvertingID no google class path");
        return null;
    }

    public static String getDeviceId(Context context) {
        String deviceId = getAndroidId(context);
        if (TextUtils.isEmpty(deviceId)) {
            // Used only when the Android ID is null or empty.
            return FallbackIdProvider.getId();
        }
        return deviceId;
    }

    public static String getBrowserPackage(Context context) {
        // Only a non-null choice is reused. When no browser supporting Custom Tabs was found, the
        // full query runs again on every call.
        if (cachedBrowserPackage != null) {
            return cachedBrowserPackage;
        }
        PackageManager pm = context.getPackageManager();

        // A probe URL used only to find which apps handle http links.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        // From Android M, MATCH_ALL stops the package manager from narrowing results with its
        // default filtering.
        ResolveInfo defaultViewHandlerInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? pm.resolveActivity(viewIntent, PackageManager.MATCH_ALL)
                : pm.resolveActivity(viewIntent, 0);

        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                pm.queryIntentActivities(viewIntent, PackageManager.MATCH_ALL) :
                pm.queryIntentActivities(viewIntent, 0);

        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CUSTOM_TABS_SERVICE_ACTION);
            serviceIntent.setPackage(info.activityInfo.packageName);

            // A browser is kept only if it also exposes the Custom Tabs service.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        // Selection order: no supporting browser gives null, and a single one wins. With several,
        // the default browser wins if it supports Custom Tabs and no URL-specific handler exists.
        // Otherwise the first of the four Chrome package names, in the order listed, is chosen. If
        // none match, the field keeps its earlier null.
        if (packagesSupportingCustomTabs.isEmpty()) {
            cachedBrowserPackage = null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            cachedBrowserPackage = packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !hasSpecializedHandler(context, viewIntent)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            cachedBrowserPackage = defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains(CHROME_PACKAGE)) {
            cachedBrowserPackage = CHROME_PACKAGE;
        } else if (packagesSupportingCustomTabs.contains(CHROME_BETA_PACKAGE)) {
            cachedBrowserPackage = CHROME_BETA_PACKAGE;
        } else if (packagesSupportingCustomTabs.contains(CHROME_DEV_PACKAGE)) {
            cachedBrowserPackage = CHROME_DEV_PACKAGE;
        } else if (packagesSupportingCustomTabs.contains(CHROME_GOOGLE_PACKAGE)) {
            cachedBrowserPackage = CHROME_GOOGLE_PACKAGE;
        }
        return cachedBrowserPackage;
    }
}
