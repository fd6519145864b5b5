/*
 * Callback contract of the unified layer. GyyxSdkBaseAdapter reports its results through it,
 * mostly posted to the main thread, and ListenerInfoUtil builds the error bundles passed to
 * onError.
 */
package cn.mividor.extension.common;

import android.os.Bundle;

/**
 * 统一层回调。错误信息放在 "err_message"，指纹放在 "finger_print"，登录结果放在 "token"。
 */
public interface GyyxListener {
    void onComplete(Bundle bundle);

    void onError(Bundle bundle);

    void onCancel();

    void onException(Exception e);
}
