/*
 * Base of the channel adapters. The lifecycle, login, pay and reporting hooks do nothing here and
 * are overridden, while the concrete methods talk to the unified platform through
 * Utils.postToPlatform. Network work runs either on a thread started here or on the caller's
 * worker thread, and results reach GyyxListener through baseHandler on the main looper. mContext
 * must be set before the fingerprint, token and pay id calls, and uploadToken also needs userInfo.
 * getGyyxLifeFingerprint stores the fingerprint in the gyyxsdk_info preferences, where
 * uploadStartLog later reads it.
 */
package cn.mividor.extension.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import cn.mividor.extension.util.ListenerInfoUtil;
import cn.mividor.extension.util.LogUtil;
import cn.mividor.extension.util.SharePrefHelper;
import cn.mividor.extension.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道适配器的基类：渠道各自完成初始化、登录、注销、充值等，这里提供统一平台的公共部分
 * （生命指纹、启动日志、token 上传、支付单号）。回调都在主线程。
 */
public abstract class GyyxSdkBaseAdapter {
    /**
     * Preferences file and key shared by getGyyxLifeFingerprint, which writes the fingerprint and
     * reads it back as a fallback, and by uploadStartLog, which reads it.
     */
    private static final String SP_FILE = "gyyxsdk_info";
    private static final String SP_FINGER_PRINT = "finger_print";

    protected UserInfo userInfo;
    protected Activity mContext;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
     * finished the request.
     */
    protected Handler baseHandler = new Handler(Looper.getMainLooper());

    // 以下由渠道适配器覆盖，这里不做事
    public void initGYApp(GyyxConfigParameters config, Activity activity, GyyxListener listener) {
    }

    public void loginGYApp(GyyxConfigParameters config, GyyxListener listener, Context context) {
    }

    public void logoutGYApp(GyyxConfigParameters config, GyyxListener listener, Context context) {
    }

    public void rechargeGYApp(GyyxConfigParameters config, String item, double price, int count,
                              String order, String notifyUrl, Map obligate, Activity activity,
                              GyyxListener listener) {
    }

    public void pauseGYApp() {
    }

    public void destoryGYApp() {
    }

    public boolean isExit() {
        return false;
    }

    public void exitGYApp(Context context, GyyxListener listener) {
    }

    /**
     * The base gives no answer: it returns null rather than an array of false values.
     */
    public boolean[] hasMethods(GyyxConfigParameters config, String[] methods) {
        return null;
    }

    public void showUserCenterGYApp(Context context, GyyxListener listener) {
    }

    public void resumeGYApp(Activity mainActivity) {
    }

    public void uploadLoginMessage(Context context, Map map) {
    }

    public void uploadUserMessage(Context context, Map<String, String> map, boolean isCreate) {
    }

    public void applicationAttachBaseContext(GyyxConfigParameters config, Context context) {
    }

    public void applicationOnCreate(GyyxConfigParameters config, Context context) {
    }

    public void sendEvent(String eventInfo) {
    }

    public void setAdShow(String key, String advertiser_id, String ad_id) {
    }

    public void setAdClick(String key, String advertiser_id) {
    }

    public void applyForPermission(ArrayList<String> permissions, Context context) {
    }

    /**
     * 向平台取本设备的生命指纹并存入 gyyxsdk_info。"finger_print" 从不为 null：
     * 失败时（含初始化前调用）onError 带上次保存的指纹或 ""。
     */
    public void getGyyxLifeFingerprint(final GyyxListener listener) {
        // Captured before the thread starts. If it is null, no request is made and the error path
        // runs with an empty fingerprint.
        final Context context = mContext;
        new Thread() {
            @Override
            public void run() {
                // Default message. It is replaced by the platform's message when the platform
                // answers without success; an exception keeps this default.
                String error = "获取生命指纹失败";
                String fingerPrint = null;
                if (context != null) {
                    try {
                        Map<String, String> params = new HashMap<>();
                        // Device identity sent to /life_fingerprint: android id, brand, model and
                        // package name.
                        params.put("android_id", Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                        params.put("brand", Build.BRAND);
                        params.put("model", Build.MODEL);
                        params.put("package", context.getPackageName());
                        JSONObject answer = Utils.postToPlatform(context, "/life_fingerprint", params);
                        // Only a successful answer stores a new fingerprint. A success answer that
                        // lacks data.finger_print throws, falls into the catch and leaves
                        // fingerPrint null.
                        if (answer.optBoolean("success")) {
                            fingerPrint = answer.getJSONObject("data").getString("finger_print");
                            SharePrefHelper.saveStringToSp(context, SP_FILE, SP_FINGER_PRINT, fingerPrint);
                        } else {
                            error = answer.optString("message", error);
                        }
                    } catch (Exception e) {
                        LogUtil.e("life fingerprint: " + e);
                    }
                }
                // Success is decided before the stored fingerprint is loaded as a fallback, so a
                // stored value never turns a failure into onComplete.
                final boolean ok = fingerPrint != null;
                final Bundle bundle = ok ? new Bundle() : ListenerInfoUtil.getErrorBundle(error);
                // On failure the last saved fingerprint is read. SharePrefHelper returns "" when
                // nothing was saved.
                if (!ok && context != null) {
                    fingerPrint = SharePrefHelper.getStringFromSp(context, SP_FILE, SP_FINGER_PRINT);
                }
                bundle.putString("finger_print", fingerPrint == null ? "" : fingerPrint);
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onComplete(bundle);
                        } else {
                            listener.onError(bundle);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 启动日志，不等待应答。
     */
    public void uploadStartLog(GyyxConfigParameters config, final Activity activity) {
        // Parameters are gathered on the calling thread, so the fingerprint sent is whatever
        // gyyxsdk_info holds at that moment, or "" if none has been saved yet.
        final Map<String, String> params = new HashMap<>();
        params.put("app_id", config.getAppId());
        params.put("extend_id", config.getExtendId());
        params.put("finger_print", SharePrefHelper.getStringFromSp(activity, SP_FILE, SP_FINGER_PRINT));
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("package", activity.getPackageName());
        // Fire and forget: a failure is only logged and the answer is discarded.
        new Thread() {
            @Override
            public void run() {
                try {
                    Utils.postToPlatform(activity, "/start_log", params);
                } catch (Exception e) {
                    LogUtil.e("start log: " + e);
                }
            }
        }.start();
    }

    /**
     * 把渠道登录得到的 token 交给平台验证（在工作线程调用，会阻塞）。通过时记下平台的用户 id 并返回 true；
     * 否则自己回调 listener（平台拒绝 → onError，请求失败 → onException）并返回 false。
     */
    public boolean uploadToken(GyyxConfigParameters config, final GyyxListener listener, String token, String extra) {
        // A null token or extra is posted as an empty value.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", config.getAppId());
        params.put("extend_id", config.getExtendId());
        params.put("token", token);
        params.put("extra", extra);
        try {
            // mContext supplies the platform URL setting. If it is null, postToPlatform throws and
            // the exception reaches the listener through onException.
            JSONObject answer = Utils.postToPlatform(mContext, "/token", params);
            if (answer.optBoolean("success")) {
                // A missing user_id or a null userInfo throws here and ends in onException, not in
                // a true return.
                userInfo.setID(answer.getJSONObject("data").getString("user_id"));
                return true;
            }
            // Rejection: the platform's message, or a default, goes to onError on the main thread,
            // and the method falls through to return false.
            final String message = answer.optString("message", "登录验证失败");
            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ListenerInfoUtil.getErrorBundle(message));
                }
            });
        } catch (final Exception e) {
            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onException(e);
                }
            });
        }
        return false;
    }

    /**
     * 登录成功，游戏从 "token" 取 token。
     */
    public void backSuccess(final GyyxListener listener, String token) {
        // The bundle is built on the calling thread and delivered on the main thread; a null token
        // becomes "".
        final Bundle bundle = new Bundle();
        bundle.putString("token", token == null ? "" : token);
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(bundle);
            }
        });
    }

    /**
     * 向平台申请支付单号（在工作线程调用，会阻塞）。返回平台应答的 data，失败时为 null。
     */
    public JSONObject getPayID(GyyxConfigParameters config, String order, String userId, String item,
                               String count, String price, String total, String notifyUrl, Map obligate) {
        // Every value is sent as a string, so the caller formats count, price and total.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", config.getAppId());
        params.put("extend_id", config.getExtendId());
        params.put("game_order", order);
        params.put("user_id", userId);
        params.put("item", item);
        params.put("count", count);
        params.put("price", price);
        params.put("total", total);
        params.put("notify_url", notifyUrl);
        // obligate is serialized as one JSON object, or "{}" when null. For example, a map holding
        // server=s1 becomes {"server":"s1"}.
        params.put("obligate", obligate == null ? "{}" : new JSONObject(obligate).toString());
        try {
            JSONObject answer = Utils.postToPlatform(mContext, "/pay_id", params);
            // Returns the data object only for a successful answer. A failed answer and an
            // exception both give null, so the caller cannot tell them apart.
            return answer.optBoolean("success") ? answer.getJSONObject("data") : null;
        } catch (Exception e) {
            LogUtil.e("pay id: " + e);
            return null;
        }
    }

    /**
     * 充值参数检查；不通过时 onError 并返回 false。
     */
    public boolean rechargeParamJudge(double price, int count, String order, GyyxListener listener) {
        // The checks run in order and only the first failure is reported.
        String error = null;
        // Written as !(price > 0) so that NaN is rejected along with zero and negative prices. For
        // example, price 0.0 gives the unit-price error even when count is also 0.
        if (!(price > 0)) {
            error = "单价必须大于0";
        } else if (count <= 0) {
            error = "数量必须大于0";
        } else if (TextUtils.isEmpty(order)) {
            error = "订单号不能为空";
        }
        if (error != null) {
            // Unlike the other callbacks here, onError runs on the calling thread and not through
            // baseHandler.
            listener.onError(ListenerInfoUtil.getErrorBundle(error));
            return false;
        }
        return true;
    }
}
