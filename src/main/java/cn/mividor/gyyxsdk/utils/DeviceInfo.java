/*
 * Static helpers that read device identifiers. getImei and getMacAddr catch any exception and turn
 * null into an empty string. initAndroidId stores the Android ID in GameParamManager without that
 * guard.
 */
package cn.mividor.gyyxsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

/**
 * 设备信息：取不到（无权限或系统不给）时返回空字符串
 */
public class DeviceInfo {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException without the phone-state permission, and the
            // catch turns that into an empty string.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddr(Context context) {
        try {
            // The application context is used for WifiManager so that the service is not tied to
            // an Activity.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static void initAndroidId(Context context) {
        GameParamManager.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
