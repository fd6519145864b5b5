/*
 * Handles SDK start-up: it records privacy-terms acceptance, reads the floating-ball switch to
 * show or hide a GyFloatingBar, stores when the user last declined permissions, and sets up device
 * identifiers before it may open the permission screen. Requests go through BaseModel's signed GET
 * and POST helpers. The permission flow reads back the decline time written by
 * savePermissionDisagreeTime and skips the prompt for one hour after a decline.
 */
package cn.mividor.gyyxsdk.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.permission.request.InvisibleActivity;
import cn.mividor.gyyxsdk.utils.DeviceInfo;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.OaidHelper;
import cn.mividor.gyyxsdk.utils.UrlEnum;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.floating.GyFloatingBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 初始化相关Model
 */
public class InitDataModel extends BaseModel {

    /**
     * 初始化上下文
     *
     * @param context 上下文
     */
    public InitDataModel(Context context) {
        super(context);
    }



    /**
     * 同意隐私协议接口
     *
     */
    public void acceptTerms(GyyxModelListener listener) {
        // Uses its own minimal map instead of getBaseRequestMap, so the acceptance call sends no
        // device identifiers. The timestamp is in seconds.
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("regSource", "phone");
        requestMap.put("appId", GameParamManager.getAppId());
        requestMap.put("extendId", GameParamManager.getExtendId());
        requestMap.put("osType", "android");
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        getRequest(UrlEnum.ACCEPT_TERMS, requestMap, listener);
    }

    /***
     * 请求获取悬浮球显示状态
     */
    private void suspensionBallShowState(GyyxModelListener listener) {
        // Base parameters plus configKey, sent as a POST with the wait dialog; the success body's
        // data field holds the switch as a string.
        HashMap<String, String> requestMap = getBaseRequestMap();
        requestMap.put("configKey", "suspensionBall");//配置key
        postRequest(UrlEnum.SUSPENSION_BALL_SWITCH, requestMap, listener);
    }

    /**
     * 显示悬浮球
     *
     * @param loginType
     * @param gyFloatingBar
     */

    public void showFloatingBar(String loginType, GyFloatingBar gyFloatingBar) {
        suspensionBallShowState(new GyyxModelListener() {
            @Override
            public void onSuccess(String result) {
                String isShow = JsonUtil.getStringByJson(result, "data");
                // The ball shows only when data is exactly "true" and loginType is non-empty and
                // not "other". For example, data "true" with loginType "other" hides it, and so
                // does any onFail.
                if (!TextUtils.isEmpty(isShow) && "true".equals(isShow)) {
                    // 开关为开且不是other登录方式时显示
                    if (!TextUtils.isEmpty(loginType) && !loginType.equals("other")) {
                        gyFloatingBar.show();
                    } else {
                        gyFloatingBar.hide();
                    }
                } else {
                    gyFloatingBar.hide();
                }
            }

            @Override
            public void onFail(int code, String resultMsg) {
                gyFloatingBar.hide();
            }
        });
    }
    /**
     * The value must be in epoch seconds, because initUserInformation compares it with
     * currentTimeMillis()/1000; it is stored as a decimal string.
     */
    public void savePermissionDisagreeTime(long value) {//用户拒绝权限的时间 用于60分钟内 不再请求权限
        saveSystemData(SharepreferenceEnum.DISAGREE_TIME, value + "");
    }
    public void initUserInformation(){//初始化设备参数  然后处理第一次请求权限的操作

        // The OAID lookup is asynchronous, and all the remaining work happens in its callback, so
        // the OAID stays unset in GameParamManager until that callback runs.
        OaidHelper oaidHelper = new OaidHelper();
        oaidHelper.get(context, new OaidHelper.OaidBack() {
            @Override
            public void result(String oaid) {
                GameParamManager.setOaid(oaid);
                DeviceInfo.initAndroidId(context);
                // The cooldown window is in seconds, matching the stored decline time.
                long ONE_HOUR_SECOND = 3600;
                long disagreeTime = -1;//先尝试获取时间
                try {
                    // A missing or non-numeric value throws and leaves -1, which skips the
                    // cooldown check and prompts.
                    disagreeTime = Long.parseLong(getSystemData(SharepreferenceEnum.DISAGREE_TIME));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: declined at 1000000 and now 1002000 gives 2000, which is at most 3600,
                // so there is no prompt. At 1004000 the difference is 4000 and the prompt runs. A
                // negative difference also prompts.
                if(disagreeTime>0){
                    long nowTime = (System.currentTimeMillis()/1000);
                    long everTime = nowTime - disagreeTime;
                    //如果获取到了时间
                    if(everTime>=0 && everTime <= ONE_HOUR_SECOND){//在一小时的禁忌时间内  不再请求
                        return;
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> permissions = new ArrayList<>();
                        permissions.add("PHONE_STATE");
                        permissions.add("STORAGE");
                        // InvisibleActivity gets the permission group names under "permission" and
                        // the "init" flag set to true.
                        Intent intent = new Intent(context, InvisibleActivity.class);
                        intent.putStringArrayListExtra("permission", permissions);
                        intent.putExtra("init",true);
                        context.startActivity(intent);
                    }
                });
            }
        });

    }

}
