/*
 * Carries the context, file name and key for one SystemDataManager call, plus the value to save
 * and the value read back.
 */
package cn.mividor.gyyxsdk.utils.data.nativedata;

import android.content.Context;

/**
 * 一次本机数据操作的参数与结果
 */
public class SystemDataManagerParams {
    private static final String DEFAULT_FILE = "gyyx_sdk_data";
    final Context context;
    final String fileName;
    final SharepreferenceEnum key;
    /**
     * Package-visible so SystemDataManager can set and read these fields directly.
     */
    String saveData;
    String returnData;

    /**
     * @param fileName SharedPreferences 文件名，null 时用 sdk 默认文件
     */
    public SystemDataManagerParams(Context context, String fileName, SharepreferenceEnum key) {
        this.context = context;
        // A null file name falls back to DEFAULT_FILE, so every caller that passes null shares one
        // preferences file.
        this.fileName = fileName == null ? DEFAULT_FILE : fileName;
        this.key = key;
    }

    public void setSaveData(String saveData) {
        this.saveData = saveData;
    }

    /**
     * @return 读到的值，没有保存过时为 null
     */
    public String getReturnData() {
        return returnData;
    }
}
