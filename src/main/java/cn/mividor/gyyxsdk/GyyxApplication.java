/*
 * At process start, after the framework's own onCreate, UrlEnum.init receives the application,
 * before any activity runs.
 */
package cn.mividor.gyyxsdk;

import android.app.Application;

import cn.mividor.gyyxsdk.utils.UrlEnum;

/**
 * 应用入口：读取服务器地址设置
 */
public class GyyxApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UrlEnum.init(this);
    }
}
