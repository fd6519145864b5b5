/*
 * Builds the Bundle that GyyxSdkBaseAdapter passes to onError, holding the message under the
 * single key err_message.
 */
package cn.mividor.extension.util;

import android.os.Bundle;

public class ListenerInfoUtil {
    /** 回调 onError 用的 Bundle，信息在 "err_message" */
    public static Bundle getErrorBundle(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("err_message", message);
        return bundle;
    }
}
