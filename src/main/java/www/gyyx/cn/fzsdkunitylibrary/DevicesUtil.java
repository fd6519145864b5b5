/*
 * Reads device details as strings for FZSdkApi.getDeviceInfo, using "0" as the placeholder when a
 * value is missing or a lookup fails. Each method stands alone and keeps no state.
 */
package www.gyyx.cn.fzsdkunitylibrary;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DevicesUtil {

    /**
     * 取IMEI
     */
    public static String getImei(Context context) {
        TelephonyManager tManger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tManger == null) {
            return "0";
        }

        String imei = "0";

        // getDeviceId throws SecurityException when the phone-state permission is missing, and the
        // catch turns that into "0".
        try {
            imei = tManger.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            imei = "0";
        }

        return imei;
    }

    /**
     * 取mac地址
     */
    public static String getMacAddress() {
        String mac = "0";

        try {
            List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface netInter : networkInterfaceList) {
                // Only the interface named wlan0, matched in any case, is read; without it mac
                // stays "0".
                if ("wlan0".equalsIgnoreCase(netInter.getName())) {
                    byte[] addrBytes = netInter.getHardwareAddress();
                    if (addrBytes == null) {
                        return "0";
                    }

                    StringBuilder macStr = new StringBuilder();
                    for (byte b : addrBytes) {
                        // Formatter treats a negative byte as unsigned, so (byte)-1 prints "FF:".
                        // Bytes 0x0A and 0xFF build "0A:FF:", which the step below trims to
                        // "0A:FF".
                        macStr.append(String.format("%02X:", b));
                    }

                    // Guards an empty address array, which yields an empty string instead of "0".
                    if (macStr.length() > 0) {
                        macStr.deleteCharAt(macStr.length() - 1);
                    }

                    mac = macStr.toString();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mac;
    }

    /**
     * 取设备平台型号
     */
    public static String getDeviceModel() {
        String model = Build.MODEL; // 获取手机型号

        if (!TextUtils.isEmpty(model)) {
            // Spaces are removed, so "AB 12" becomes "AB12".
            model = model.replaceAll(" ", ""); // 去掉空格
        }

        return TextUtils.isEmpty(model) ? "0" : model;
    }

    /**
     * 取屏幕分辨率
     */
    public static String getResolution(Context context) {
        WindowManager wt = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取窗口服务
        if (wt == null) {
            return "0";
        }

        Display d = wt.getDefaultDisplay(); // 获取显示器
        Point point = new Point(); // 窗口坐标
        // getSize gives the app's usable area, which can be smaller than the physical panel.
        d.getSize(point); // 保存参数对象

        int width = point.x; // 获取窗口属性宽度
        int height = point.y; // 获取窗口属性高度
        // Height comes first, so a 1080 by 2340 portrait window gives "2340*1080".
        String resolution = height + "*" + width;

        return resolution;
    }
}
