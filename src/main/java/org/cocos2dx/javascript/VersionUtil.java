/*
 * Clears downloaded hot-update assets when the installed build differs from the one recorded in
 * LxCocos2dxLocalStorage, or when a hot update was left flagged as in progress. validateVersion
 * opens the store if needed and runs validateUpgradeStatus first. It then compares the stored
 * version code and name against the values PackageManager reports, records the current values, and
 * closes the store. Both checks delete the same blackjack-remote-asset folder under the caller's
 * path.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class VersionUtil {

    public static String TAG = "VersionUtil";


    public static void validateVersion(Context context,String folder) {
        //如果数据库没有开启，需要重新初始化
        if(!LxCocos2dxLocalStorage.isOpen()){
            LxCocos2dxLocalStorage.init(context,"jsb.sqlite","data");
        }

        // Runs before the version check so that an interrupted hot update is cleared even when the
        // build is unchanged.
        validateUpgradeStatus(context,folder);

        String client_version = LxCocos2dxLocalStorage.getItem("android_client_version");
        String client_version_name = LxCocos2dxLocalStorage.getItem("android_client_version_name");
        Log.v(TAG,"----------------client_version:"+client_version);
        Log.v(TAG,"----------------client_version_name:"+client_version_name);
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo == null)
            return;

        // versionName goes through String.valueOf(Object), so a null name becomes the text "null"
        // and still compares as a string.
        String versionCode = String.valueOf(packageInfo.versionCode);
        String versionName =String.valueOf(packageInfo.versionName);

        //取得包名
        String packName = context.getPackageName();

        Log.v(TAG,"----------------versionCode:"+versionCode);
        // Clearing is the default, and data is kept only when both stored values exist and match.
        // Example: stored "12" and "1.2" with installed code 13 fail the code check, so the folder
        // is deleted. A first run with nothing stored also clears.
        boolean needClearData = true;
        if (client_version != null && versionCode.equals(client_version)){
            if(client_version_name != null && versionName.equals(client_version_name))
            {
                needClearData =false;
            }
        }
        if(needClearData)
        {
            Log.v(TAG,"----------------版本有变化，需要清理数据");
            String searchPath = folder+"/blackjack-remote-asset";
            FileUtil.deleteDirectory(searchPath);
            //清理搜索路径
            LxCocos2dxLocalStorage.setItem("HotUpdateSearchPaths","[]");
        }
        // These values are written on every call, so the next launch compares against this build.
        LxCocos2dxLocalStorage.setItem("android_client_version",versionCode);
        LxCocos2dxLocalStorage.setItem("android_client_version_name",versionName);
        LxCocos2dxLocalStorage.setItem("android_client_type",packName);

        // The store is closed here, so any later user must call init again.
        LxCocos2dxLocalStorage.destroy();
    }

    private static void validateUpgradeStatus(Context context,String folder) {
        //如果数据库没有开启，需要重新初始化
        if(!LxCocos2dxLocalStorage.isOpen()){
            LxCocos2dxLocalStorage.init(context,"jsb.sqlite","data");
        }
        String client_upgrading = LxCocos2dxLocalStorage.getItem("key_hotupdate_upgrading");
        Log.v(TAG,"----------------hotupdate_upgrading:"+client_upgrading);
        boolean needClearData = false;
        // Only the exact string "1" triggers deletion; null, "0" or any other value leaves the
        // files in place.
        if (client_upgrading != null&& client_upgrading.equals("1")){
            needClearData = true;
        }
        if(needClearData)
        {
            Log.v(TAG,"----------------hotupdate_upgrading:需要清理数据");
            String searchPath = folder+"/blackjack-remote-asset";
            FileUtil.deleteDirectory(searchPath);
            //直接写入
            LxCocos2dxLocalStorage.setItem("key_hotupdate_upgrading","0");
        }
    }
}
