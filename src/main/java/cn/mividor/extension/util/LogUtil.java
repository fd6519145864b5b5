/*
 * Logs errors under one tag, and reports each hasMethods result to the platform's /game_call_log
 * endpoint on a short-lived thread.
 */
package cn.mividor.extension.util;

import android.content.Context;
import android.util.Log;

import cn.mividor.extension.common.GyyxConfigParameters;

import java.util.HashMap;
import java.util.Map;

public class LogUtil {
    private static final String TAG = "gyyx_unify";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * 上报游戏方调用 hasMethods 的结果，不等待应答。
     */
    public static void uploadGameCallCheckHasMethodInfo(GyyxConfigParameters config, final Context context,
                                                        String method, boolean result) {
        // The map is filled before the thread starts. The call field is always "hasMethods", and
        // result is sent as "true" or "false".
        final Map<String, String> params = new HashMap<>();
        params.put("app_id", config.getAppId());
        params.put("extend_id", config.getExtendId());
        params.put("call", "hasMethods");
        params.put("method", method);
        params.put("result", String.valueOf(result));
        // A failed post is only logged through e, so the caller never learns whether the report
        // arrived.
        new Thread() {
            @Override
            public void run() {
                try {
                    Utils.postToPlatform(context, "/game_call_log", params);
                } catch (Exception e) {
                    e("game call log: " + e);
                }
            }
        }.start();
    }
}
