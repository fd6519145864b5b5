package cn.mividor.gyyxsdk;

import android.app.Application;

import cn.mividor.gyyxsdk.utils.UrlEnum;
import cn.mividor.gyyxsdk.utils.third.reyun.TrackingProduct;

/**
 * 应用入口：读取服务器地址设置，初始化热云统计
 */
public class GyyxApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UrlEnum.init(this);
        TrackingProduct.init(this);
    }
}
