package cn.mividor.gyyxsdk.utils;

import android.content.Context;

/**
 * 获取 OAID。没有接入 OAID 服务商的 sdk，系统本身不提供 OAID，所以回调空串；
 * 回调总会发生，初始化的后续步骤在回调里执行。
 */
public class OaidHelper {

    public interface OaidBack {
        void result(String oaid);
    }

    public void get(Context context, OaidBack back) {
        back.result("");
    }
}
