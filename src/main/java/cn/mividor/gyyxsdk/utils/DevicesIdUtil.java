/*
 * Gives the device one id that is created on first use and reused afterwards. getInstance keeps
 * one instance bound to the application context. getDevicesId reads the DEVICES_ID key through
 * SystemDataManager, and creates and saves a random id only when nothing usable is stored.
 */
package cn.mividor.gyyxsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.data.nativedata.SystemDataManager;
import cn.mividor.gyyxsdk.utils.data.nativedata.SystemDataManagerParams;

/**
 * 本机设备号：第一次使用时生成并保存，之后一直不变
 */
public class DevicesIdUtil {
    private static DevicesIdUtil instance;
    private Context context;

    private DevicesIdUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DevicesIdUtil getInstance(Context context) {
        // The instance is rebuilt when the caller's application context differs from the stored
        // one, so the held context stays current.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DevicesIdUtil(context);
        }
        return instance;
    }

    public synchronized String getDevicesId() {
        SystemDataManager<String> manager = new SystemDataManager<String>();
        String id = manager.get(new SystemDataManagerParams(context, null, SharepreferenceEnum.DEVICES_ID)).getReturnData();
        // A missing value and an empty stored string both lead to a new id.
        if (TextUtils.isEmpty(id)) {
            // A random UUID with its hyphens removed, which leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            SystemDataManagerParams params = new SystemDataManagerParams(context, null, SharepreferenceEnum.DEVICES_ID);
            params.setSaveData(id);
            manager.save(params);
        }
        return id;
    }
}
