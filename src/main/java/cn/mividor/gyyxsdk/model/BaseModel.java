/*
 * Base for SDK models that send signed HTTP requests and turn the responses into UI feedback and
 * listener callbacks, plus helpers for local key-value storage and Bundle-to-JSON conversion. Each
 * protected request variant passes into netRequest, which can show a wait dialog, adds an MD5
 * signature to the parameter map and runs the call on a new background thread. parseRestResult
 * then hides the dialog and, unless results are turned off, picks a branch by status code, shows a
 * toast or notification dialog, and calls onSuccess or onFail on the UI thread. The stored context
 * is shared by every step for dialogs, toasts, string resources and storage.
 */
package cn.mividor.gyyxsdk.model;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.utils.DeviceInfo;
import cn.mividor.gyyxsdk.utils.DevicesIdUtil;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.MD5;
import cn.mividor.gyyxsdk.utils.NetHelper;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.RestResult;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.utils.UrlEnum;
import cn.mividor.gyyxsdk.utils.UrlHelper;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.data.nativedata.SystemDataManager;
import cn.mividor.gyyxsdk.utils.data.nativedata.SystemDataManagerParams;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大部分Model继承类
 * 提供了post请求网络等数据操作相关的方法
 *
 */
public class BaseModel {
    /**
     * 上下文对象
     */
    Context context;

    /**
     * 初始化上下文
     *
     * @param context 上下文
     */
    public BaseModel(Context context) {
        // The context is used later from the worker thread for UI-thread dialogs and toasts and
        // for storage; InitDataModel casts it to Activity, so subclasses may need an Activity
        // here.
        this.context = context;
    }

    /**
     * post请求
     *
     * @param ue    url对象
     * @param param 参数
     * @param glm   结果回调
     */
    protected void postRequest(final UrlEnum ue, final HashMap<String, String> param,
                               GyyxModelListener glm) {
        // Shows the wait dialog and delivers the parsed response to glm.
        netRequest(ue, param, glm, "POST", true, true);
    }

    /**
     * Fire-and-forget POST: there is no dialog, and parseRestResult returns before it reads the
     * response, so glm is never called and may be null.
     */
    protected void postRequestNoResult(final UrlEnum ue, final HashMap<String, String> param,
                                       GyyxModelListener glm) {
        netRequest(ue, param, glm, "POST", false, false);
    }


    /**
     * POST without the wait dialog; the response still reaches glm and can still raise toasts or
     * notification dialogs.
     */
    protected void postRequestNoLoading(final UrlEnum ue, final HashMap<String, String> param,
                                        GyyxModelListener glm) {
        netRequest(ue, param, glm, "POST", false, true);
    }

    /**
     * GET请求
     *
     * @param ue    url对象
     * @param param 参数
     * @param glm   结果回调
     */
    protected void getRequest(final UrlEnum ue, final HashMap<String, String> param,
                              GyyxModelListener glm) {
        // GET with the wait dialog and result handling, the same as postRequest apart from the
        // method.
        netRequest(ue, param, glm, "GET", true, true);
    }

    /**
     * GET without the wait dialog; glm still receives the result.
     */
    protected void getRequestNoLoading(final UrlEnum ue, final HashMap<String, String> param,
                                       GyyxModelListener glm) {
        netRequest(ue, param, glm, "GET", false, true);

    }

    /**
     * PUT with dialog and result; netRequest sends the encoded parameters both as the URL query
     * and as the body argument.
     */
    protected void putRequest(final UrlEnum ue, final HashMap<String, String> param, GyyxModelListener glm) {
        netRequest(ue, param, glm, "PUT", true, true);

    }

    /**
     * 网络请求（私有）
     *
     * @param ue          url对象
     * @param param       参数
     * @param glm         结果回调
     * @param method      请求方式
     * @param isHasDialog 是否显示loading dialog
     * @param isHasResult 是否有结果回调
     */
    private void netRequest(final UrlEnum ue, final HashMap<String, String> param,
                            final GyyxModelListener glm, final String method, final boolean isHasDialog,
                            final boolean isHasResult) {//isHasDialog 网络请求时是否调用loadingdialog
        // The dialog is shown on the calling thread before the worker starts, and parseRestResult
        // hides it using the same isHasDialog flag.
        if (isHasDialog) {
            UIThreadUtil.showWaitDialog(context);
        }
        // The signed text is the path from getUri (not the full getUrl), then "?", then the
        // signString form of the parameters. It is built before sign and sign_type are added, so
        // those two keys are outside the signed text.
        String s = ue.getUri() + "?" + UrlHelper.signString(param);
        // MD5 keyed with the app key from GameParamManager, over the UTF-8 bytes. The caller's map
        // is changed in place, so after the call it also holds sign and sign_type.
        String sign = MD5.sign(s, GameParamManager.getAppKey(), "UTF-8");
        param.put("sign", sign);
        param.put("sign_type", "MD5");
        // Each request gets its own plain thread with no pooling or cancellation, so
        // parseRestResult runs off the UI thread and posts callbacks back through UIThreadUtil.
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                RestResult restResult = null;
                // For PUT, the encoded query is placed on the URL and also passed as the body; GET
                // and POST give it to gyyxRequest with the bare URL.
                if ("PUT".equals(method)) {
                    String params = UrlHelper.encodeQueryString(param);
                    restResult = NetHelper.gyyxPutRequest(ue.getUrl() + "?" + params, params);
                } else {
                    restResult = NetHelper.gyyxRequest(method, ue.getUrl(), UrlHelper.encodeQueryString(param));
                }
                parseRestResult(restResult, glm, isHasDialog, isHasResult);
            }
        });
        th.start();
    }


    /**
     * 网络请求的结果解析
     *
     * @param restResult  结果集
     * @param listener    结果回调
     * @param isHasDialog 是否是有loadingDialog 用于关闭dialog
     * @param isHasResult 是否有结果回调 是否处理结果
     */
    protected void parseRestResult(final RestResult restResult,
                                   final GyyxModelListener listener, final boolean isHasDialog,
                                   final boolean isHasResult) {
        // The dialog is hidden before anything else, so it also closes when the result is ignored
        // or an early return follows.
        if (isHasDialog) {
            LogUtil.e("解析网络请求结果   隐藏dialog");
            UIThreadUtil.hideDialog(context);
        }
        // With isHasResult false, the response is dropped entirely, errors included.
        if (isHasResult == false) {
            return;
        }
        // 返回的是html页面时按网络异常处理
        if (restResult.getContent() != null && restResult.getContent().contains("<!DOCTYPE")) {
            // An HTML body with any status counts as no network: only a toast is shown, and the
            // listener gets neither onSuccess nor onFail.
            UIThreadUtil.showToast(context, RHelper.getStringResNameByName(context, "gy_net_no_net"));
            return;
        }
        // Only exactly 200 is success; other 2xx codes, such as 204, fall into the final branch
        // and are reported as a network failure.
        if (restResult.getStatusCode() == 200) {
            // Posted to the UI thread because netRequest calls this method from its worker thread.
            UIThreadUtil.runRunable(context, new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(restResult.getContent());
                }
            });
        } else if (restResult.getStatusCode() == 400) { // 请求指定内容发生错误
            // A "Special Error" messageType, at top level or inside data through getValueFromData,
            // shows subMsg in a notification dialog and returns without calling onFail.
            if ("Special Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType"))) {
                UIThreadUtil.showNotificationDialog(context, JsonUtil.getStringByJson(restResult.getContent(), "subMsg"));
                return;
            } else if ("Special Error".equals(JsonUtil.getValueFromData(restResult.getContent(), "messageType"))){
                UIThreadUtil.showNotificationDialog(context, JsonUtil.getValueFromData(restResult.getContent(), "subMsg"));
                return;
            } else if ("Paramter Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType")) || "Server Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType"))) {
                // These two types toast subMsg and then fall through to onFail below, unlike the
                // Special Error returns.
                UIThreadUtil.showToast(context, JsonUtil.getStringByJson(restResult.getContent(), "subMsg"));
            } else if ("Request Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType")) && "37".equals(JsonUtil.getStringByJson(restResult.getContent(), "code"))) {
                // Takes this branch only when code is the string "37"; any other code falls to the
                // final else.
                UIThreadUtil.showToast(context, JsonUtil.getStringByJson(restResult.getContent(), "subMsg"));
            } else {
                // subMsg is looked up in this order: top-level subMsg, getMessageByJson,
                // data.subMsg, then data.message. The first non-empty one is used.
                String resultString = restResult.getContent();
                String subMsg = JsonUtil.getStringByJson(resultString, "subMsg");
                if (TextUtils.isEmpty(subMsg)) {
                    subMsg = JsonUtil.getMessageByJson(resultString);

                }
                if (TextUtils.isEmpty(subMsg)) {
                    subMsg = JsonUtil.getValueFromData(restResult.getContent(), "subMsg");
                }
                if (TextUtils.isEmpty(subMsg)) {
                    subMsg = JsonUtil.getValueFromData(resultString, "message");
                }
                String data = JsonUtil.getStringByJson(resultString, "data");
                // When top-level data is "anti_addict", the message goes into a notification
                // dialog instead of a toast.
                if ("anti_addict".equals(data)) {
                    UIThreadUtil.showNotificationDialog(context, subMsg);
                } else {
                    UIThreadUtil.showToast(context, subMsg);
                }
            }
            // Every 400 path except the two Special Error returns ends here, and onFail gets the
            // real status 400.
            UIThreadUtil.runRunable(context, new Runnable() {
                @Override
                public void run() {
                    listener.onFail(restResult.getStatusCode(),
                            restResult.getContent());
                }
            });
        } else if (restResult.getStatusCode() == 500) { // 服务器处理请求内部发生错误
            // Same Special Error handling as the 400 branch: a notification dialog and no onFail.
            if ("Special Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType"))) {
                UIThreadUtil.showNotificationDialog(context, JsonUtil.getStringByJson(restResult.getContent(), "subMsg"));
                return;
            }else if ("Special Error".equals(JsonUtil.getValueFromData(restResult.getContent(), "messageType"))){
                UIThreadUtil.showNotificationDialog(context, JsonUtil.getValueFromData(restResult.getContent(), "subMsg"));
                return;
            }
            // Otherwise a generic server-error string resource is toasted, and onFail receives -1
            // instead of 500.
            UIThreadUtil.showToast(context, RHelper.getStringResNameByName(context, "gy_net_server_error"));
            UIThreadUtil.runRunable(context, new Runnable() {
                @Override
                public void run() {
                    listener.onFail(-1, restResult.getContent());
                }
            });
        } else { // 网络异常
            // Covers every other status, for example 404 or 302. After the same Special Error
            // check, it toasts the no-network string and calls onFail(-1, content).
            if ("Special Error".equals(JsonUtil.getStringByJson(restResult.getContent(), "messageType"))) {
                UIThreadUtil.showNotificationDialog(context, JsonUtil.getStringByJson(restResult.getContent(), "subMsg"));
                return;
            }else if ("Special Error".equals(JsonUtil.getValueFromData(restResult.getContent(), "messageType"))){
                UIThreadUtil.showNotificationDialog(context, JsonUtil.getValueFromData(restResult.getContent(), "subMsg"));
                return;
            }
            UIThreadUtil.showToast(context, RHelper.getStringResNameByName(context, "gy_net_no_net"));
            UIThreadUtil.runRunable(context, new Runnable() {
                @Override
                public void run() {
                    listener.onFail(-1, restResult.getContent());
                }
            });
        }
    }

    /**
     * 获取基本参数集合
     *
     * @return 基本参数
     */
    protected HashMap<String, String> getBaseRequestMap() {
        // A fresh map is built on each call so callers can add endpoint keys; netRequest later
        // adds sign and sign_type to it.
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("regSource", "phone");
        // deviceId joins three identifiers with no separator.
        requestMap.put("deviceId", DevicesIdUtil.getInstance(context).getDevicesId() + DeviceInfo.getImei(context) + DeviceInfo.getMacAddr(context));
        requestMap.put("appId", GameParamManager.getAppId());
        requestMap.put("extendId", GameParamManager.getExtendId());
        requestMap.put("glfp", GameParamManager.getGlfp());
        requestMap.put("osType", "android");
        //时间戳
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // oaId is whatever GameParamManager holds at call time; InitDataModel.initUserInformation
        // sets it once the OAID lookup returns.
        requestMap.put("oaId", GameParamManager.getOaid());
        requestMap.put("androidId", GameParamManager.getAndroidId());

        return requestMap;
    }

    /**
     * 用于获取原生保存的数据
     *
     * @param keyEnum 保存枚举
     * @return 保存的数据
     */
    public String getSystemData(SharepreferenceEnum keyEnum) {
        // Builds a new SystemDataManager on each call and returns the string stored under keyEnum;
        // InitDataModel parses the DISAGREE_TIME value as a long.
        return new SystemDataManager<String>().get(new SystemDataManagerParams(context, null, keyEnum)).getReturnData();
    }

    /**
     * 用于保存数据到本机
     */
    public void saveSystemData(SharepreferenceEnum keyEnum, String data) {
        // Stores data under keyEnum, and getSystemData with the same enum reads it back.
        SystemDataManager<String> manager = new SystemDataManager<String>();
        SystemDataManagerParams params = new SystemDataManagerParams(context, null, keyEnum);
        params.setSaveData(data);
        manager.save(params);
    }

    /**
     * 清除保存的数据
     *
     * @param clearData 保存枚举
     */
    public void cleanSystemData(SharepreferenceEnum clearData) {
        // Removes the value stored under clearData.
        new SystemDataManager<String>().clean(new SystemDataManagerParams(context, null, clearData));
    }

    /**
     * 获取Bundle中的json
     *
     * @param bundle bundle
     * @return json字符串，bundle为空时返回空字符串
     */
    public String getJson(Bundle bundle) {
        // A null bundle gives "", not "{}".
        if (bundle == null) {
            return "";
        }
        Set<String> keys = bundle.keySet();
        JSONObject jsonObject = new JSONObject();
        for (String key : keys) {
            try {
                // JSONObject.wrap 需要 API 19 及以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Below API 19 no keys are added, so any non-null bundle produces "{}" there.
                    jsonObject.put(key, JSONObject.wrap(bundle.get(key)));
                }
            } catch (JSONException e) {
                // A key that fails is logged and skipped, and the remaining keys are still added.
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }
}
