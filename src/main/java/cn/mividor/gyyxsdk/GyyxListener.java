package cn.mividor.gyyxsdk;

import android.os.Bundle;

/**
 * SDK 回调监听（初始化、登录、登出、充值、退出）
 */
public interface GyyxListener {

    void onException(Exception exception);

    void onError(GyyxError error);

    /**
     * @param bundle 结果数据，可能为 null
     */
    void onComplete(Bundle bundle);

    void onCancel();
}
