/*
 * Reads, writes and removes string values in a private SharedPreferences file named by the params,
 * using the key constant's name.
 */
package cn.mividor.gyyxsdk.utils.data.nativedata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用 SharedPreferences 保存 sdk 的本机数据（字符串值）
 */
public class SystemDataManager<T> {

    private SharedPreferences preferences(SystemDataManagerParams params) {
        return params.context.getSharedPreferences(params.fileName, Context.MODE_PRIVATE);
    }

    public SystemDataManagerParams get(SystemDataManagerParams params) {
        // The value read is written back into the same params object, which is returned so the
        // caller can chain getReturnData.
        params.returnData = preferences(params).getString(params.key.name(), null);
        return params;
    }

    public void save(SystemDataManagerParams params) {
        // apply writes to disk asynchronously, while later reads see the new value at once.
        preferences(params).edit().putString(params.key.name(), params.saveData).apply();
    }

    public void clean(SystemDataManagerParams params) {
        // Removing the key makes later reads return null.
        preferences(params).edit().remove(params.key.name()).apply();
    }
}
