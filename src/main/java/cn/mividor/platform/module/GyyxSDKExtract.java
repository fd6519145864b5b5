/*
 * Adapts the shared SDK base adapter onto the GyyxMobile singleton, forwarding init, login,
 * logout, recharge, exit, lifecycle, event and ad calls and translating each GyyxError into a
 * Bundle carrying "err_message". initGYApp must run first: it assigns mContext, userInfo and the
 * static mobile that later methods dereference, and its init callback is the only place that sets
 * isInit to true, which loginGYApp checks. Network work such as token upload and order lookup runs
 * on new worker threads, and recharge results are delivered back through mContext.runOnUiThread.
 * Role and server values stored by uploadLoginMessage feed later recharge requests, and a listener
 * stored by setExtendListener receives logout events registered during login.
 */
package cn.mividor.platform.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.common.GyyxListener;
import cn.mividor.extension.common.GyyxSdkBaseAdapter;
import cn.mividor.extension.common.ISetExtendListener;
import cn.mividor.extension.common.UserInfo;
import cn.mividor.extension.util.ChangeParamUtil;
import cn.mividor.extension.util.ListenerInfoUtil;
import cn.mividor.extension.util.LogUtil;
import cn.mividor.extension.util.SharePrefHelper;
import cn.mividor.extension.util.Utils;
import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxMobile;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GyyxSDKExtract extends GyyxSdkBaseAdapter implements ISetExtendListener {
    /**
     * Single shared instance, created lazily by getInstance and read directly by loginGYApp for
     * its isInit check.
     */
    private static GyyxSDKExtract gyyxSDKExtract = null;
    /**
     * Becomes true only when the SDK init callback completes; exception, error or cancel reset it
     * to false, and loginGYApp refuses to proceed while it is false.
     */
    public boolean isInit = false;
    /**
     * Static SDK handle assigned in initGYApp; every forwarding method below dereferences it, so
     * they depend on initGYApp having run first.
     */
    private static GyyxMobile mobile = null;
    /**
     * Orientation string handed to mobile.init, either "landscape" or "portrait".
     */
    private String screen = null;
    public GyyxConfigParameters config = null;
    public static int threadCount = 3;
    public static int runningThreadCount = 0;
    public static final int SHOW_UPDATE_DIALOG = 1;
    public static final int ERROR = 2;

    /**
     * Receives logout events from the listener that loginGYApp registers on mobile; it must be set
     * through setExtendListener("logout") before such an event arrives.
     */
    private static GyyxListener logoutListener;

    private GyyxSDKExtract() {
    }

    /**
     * Returns the text after the last slash, e.g. "a/b/c.txt" gives lastIndexOf 3 and "c.txt";
     * with no slash lastIndexOf is -1, so the whole string comes back.
     */
    public static String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        return pathandname.substring(start + 1);
    }

    /**
     * Synchronized so that two threads making the first call together still end up sharing one
     * instance.
     */
    public static synchronized GyyxSDKExtract getInstance() {
        if (gyyxSDKExtract == null) {
            gyyxSDKExtract = new GyyxSDKExtract();
        }
        return gyyxSDKExtract;
    }

    @Override
    public void initGYApp(final GyyxConfigParameters config,
                          final Activity activity, final GyyxListener listener) {
        userInfo = new UserInfo();
        mContext = activity;
        // Any orientation other than "portrait", compared case-insensitively and including null,
        // leaves the default landscape.
        screen = "landscape";
        if ("portrait".equalsIgnoreCase(config.getOriention())) {
            screen = "portrait";
        }
        mobile = GyyxMobile.getInstance();
        // Wraps the caller's listener so isInit reflects the latest init outcome before the caller
        // is told.
        final cn.mividor.gyyxsdk.GyyxListener gylistener = new cn.mividor.gyyxsdk.GyyxListener() {

            @Override
            public void onException(Exception e) {
                isInit = false;
                listener.onException(e);
            }

            @Override
            public void onError(GyyxError e) {
                isInit = false;
                Bundle error = new Bundle();
                error.putString("err_message", e.getError());
                listener.onError(error);
            }

            @Override
            public void onComplete(Bundle bundle) {
                isInit = true;
                listener.onComplete(bundle);
            }

            @Override
            public void onCancel() {
                isInit = false;
                listener.onCancel();
            }
        };
        // A cached fingerprint is reused when present; if it is null or empty a fresh one is
        // requested, and init runs from every callback branch so a failed lookup still
        // initializes, passing "" as the fingerprint.
        String figerString = SharePrefHelper.getStringFromSp(mContext, "gyyxsdk_info", "finger_print");
        if (TextUtils.isEmpty(figerString)) {
            getGyyxLifeFingerprint(new GyyxListener() {

                @Override
                public void onException(Exception e) {
                    mobile.init(config.getAppId(), config.getAppKey(),
                            config.getExtendId(), "", screen, activity, gylistener);
                }

                @Override
                public void onError(Bundle error) {
                    mobile.init(config.getAppId(), config.getAppKey(),
                            config.getExtendId(), "", screen, activity, gylistener);
                }

                @Override
                public void onComplete(Bundle bundle) {
                    String figer = bundle.getString("finger_print");
                    mobile.init(config.getAppId(), config.getAppKey(),
                            config.getExtendId(), figer, screen, activity, gylistener);
                }

                @Override
                public void onCancel() {
                    mobile.init(config.getAppId(), config.getAppKey(),
                            config.getExtendId(), "", screen, activity, gylistener);
                }
            });
        } else {
            mobile.init(config.getAppId(), config.getAppKey(),
                    config.getExtendId(), figerString, screen, activity, gylistener);
        }
        // Runs right after init is started, without waiting for the fingerprint lookup or the init
        // callback.
        uploadStartLog(config, activity);
    }

    @Override
    public void loginGYApp(final GyyxConfigParameters config,
                           GyyxListener listener, Context context) {
        // Starts the login flow with isReturn false; the logout listener below is registered on
        // each call, including when that flow returned early because init had not completed.
        loginGYApp(config, listener, context, false);
        mobile.setLogoutListener(new cn.mividor.gyyxsdk.GyyxListener() {

            @Override
            public void onException(Exception e) {
                logoutListener.onException(e);
            }

            @Override
            public void onError(GyyxError e) {
                Bundle bundle = new Bundle();
                // The SDK's own error text is not forwarded here; callers always see this fixed
                // message.
                bundle.putString("err_message", "注销失败");
                logoutListener.onError(bundle);
            }

            @Override
            public void onComplete(Bundle bundle) {
                logoutListener.onComplete(bundle);
            }

            @Override
            public void onCancel() {
                logoutListener.onCancel();
            }
        });
    }

    /**
     * 登录.
     **/
    public void loginGYApp(final GyyxConfigParameters config,
                           final GyyxListener listener, Context context, boolean isReturn) {
        // Precondition: init must have completed; otherwise the user sees a toast and the listener
        // gets an empty error Bundle.
        if (!gyyxSDKExtract.isInit) {
            Toast.makeText(context, "请先初始化", Toast.LENGTH_SHORT).show();
            listener.onError(new Bundle());
            return;
        }
        "portrait".equalsIgnoreCase(config.getOriention());
        mobile.login(new cn.mividor.gyyxsdk.GyyxListener() {

            @Override
            public void onException(Exception e) {
                listener.onException(e);
            }

            @Override
            public void onError(GyyxError e) {
                Bundle error = new Bundle();
                error.putString("err_message", e.getError());
                listener.onError(error);
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Token upload is network work, so it runs on a new thread; backSuccess is called
                // from that worker thread and only when uploadToken returns true.
                final String token = bundle.getString("token");
                new Thread() {

                    @Override
                    public void run() {
                        if (uploadToken(config, listener, token, "")) {
                            backSuccess(listener, token);
                        }
                    }
                }.start();

            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        }, context);
    }

    /**
     * 注销.
     **/
    @Override
    public void logoutGYApp(GyyxConfigParameters config, final GyyxListener listener, Context context) {
        // This local listener shadows the static logoutListener field; it serves only this
        // explicit logout request.
        final cn.mividor.gyyxsdk.GyyxListener logoutListener = new cn.mividor.gyyxsdk.GyyxListener() {

            @Override
            public void onException(Exception e) {
                listener.onException(e);
            }

            @Override
            public void onError(GyyxError e) {
                Bundle bundle = new Bundle();
                bundle.putString("err_message", e.getError());
                listener.onError(bundle);
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Success is reported with a null Bundle instead of the one the SDK returned.
                listener.onComplete(null);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
        // The SDK logout call is made on the UI thread of mContext.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mobile.logout(logoutListener, mContext);
            }
        });
    }

    /**
     * 充值.
     **/
    @Override
    public void rechargeGYApp(final GyyxConfigParameters config,
                              final String item, final double price, final int count,
                              final String order, final String notifyUrl,
                              final Map obligate, final Activity activity,
                              final GyyxListener listener) {

        // rechargeParamJudge checks price, count and order up front; on failure no thread is
        // started.
        if (!rechargeParamJudge(price, count, order, listener)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // obligate must be a non-null, modifiable map; the caller's own map gains the
                // "need_good" entry before it is sent.
                obligate.put("need_good", "false"); //增加参数，标识不需要货品。
                // Quantities are sent as strings, e.g. count 2 and price 6.0 give "2", "6.0" and a
                // total of "12.0".
                final JSONObject payID = getPayID(config, order, userInfo.getID(),
                        item, count + "", price + "", count * price + "", notifyUrl, obligate);

                // The order lookup result is handed to baseHandler, so the steps below run on that
                // handler's thread, not on the worker.
                baseHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A null result means the order request failed, and the caller gets a
                            // fixed error message.
                            if (payID == null) {
                                Bundle error = new Bundle();
                                error.putString("err_message", "统一请求商品信息错误");
                                listener.onError(error);
                                return;
                            }
                            // Field names are mapped through ChangeParamUtil; if a mapped key is
                            // absent, getString throws and the catch below reports it through
                            // onException.
                            final String order_nolast = payID
                                    .getString(ChangeParamUtil.getValue("order_no")); // 订单号
                            // Covers a response that succeeded but carried an empty order number;
                            // the caller gets onError with a null Bundle.
                            if (order_nolast == null || order_nolast.length() == 0) {
                                mContext.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // 处理返回码正确但是获取订单号为空的情况。
                                        listener.onError(null);
                                    }
                                });
                                return;
                            }
                            final Bundle pbundle = new Bundle();
                            pbundle.putString("PAY_ORDER", order_nolast);
                            pbundle.putString("PAY_NOTICE_URL",
                                    payID.getString(ChangeParamUtil.getValue("gwsUrl")));
                            // Despite the key name, this holds the total amount, e.g. 6.0 times 2
                            // gives 12.0.
                            pbundle.putDouble("PAY_SINGLE_PRICE", price * count);
                            // serverId comes from the last uploadLoginMessage call, or "1" if none
                            // has happened yet.
                            pbundle.putString("PAY_SERVER_FLAG", serverId);
                            pbundle.putString("PAY_ITEM_NAME", item);
                            pbundle.putInt("PAY_NUM", count);
                            pbundle.putString("PAY_USER_ID",
                                    payID.getString(ChangeParamUtil.getValue("user_id")));

                            mobile.recharge(pbundle, new cn.mividor.gyyxsdk.GyyxListener() {

                                @Override
                                public void onException(final Exception e) {
                                    mContext.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            listener.onException(e);
                                        }
                                    });
                                }

                                @Override
                                public void onError(final GyyxError gyyxError) {
                                    mContext.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Bundle error = new Bundle();
                                            error.putString("err_message", gyyxError.getError());
                                            listener.onError(error);
                                        }
                                    });
                                }

                                @Override
                                public void onComplete(Bundle result) {
                                    // The SDK result Bundle is not forwarded; the caller receives
                                    // both order numbers and the total as a string, e.g. "12.0".
                                    final Bundle backBundle = new Bundle();
                                    backBundle.putString("gyyx_order_no", order_nolast);
                                    backBundle.putString("game_order_no", order);
                                    backBundle.putString("rmb_yuan", count * price + "");
                                    mContext.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            listener.onComplete(backBundle);
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    mContext.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            listener.onCancel();
                                        }
                                    });
                                }
                            }, mContext);
                        } catch (final Exception e) {
                            // Any failure while reading the response or starting the SDK recharge
                            // reaches the caller through onException on the UI thread.
                            mContext.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onException(e);
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void resumeGYApp(Activity mainActivity) {
        LogUtil.e("gyyx_sdk_feizhu resume");
        // The base adapter handles resume before the SDK does.
        super.resumeGYApp(mainActivity);
        mobile.resume();
    }

    @Override
    public void pauseGYApp() {
        // Lifecycle pause goes straight to the SDK, with no base-class step.
        mobile.pause();
    }

    @Override
    public void destoryGYApp() {
        // Lifecycle destroy goes straight to the SDK, with no base-class step.
        mobile.destroy();
    }

    /**
     * Role and server values start as these defaults until uploadLoginMessage replaces them from
     * the game's map.
     */
    private String serverName = "001";
    private String roleId = "1";
    private String roleName = "001";
    private String roleLevel = "1";
    private String serverId = "1";

    @Override
    public void uploadLoginMessage(Context mainActivity, Map map) {
        super.uploadLoginMessage(mainActivity, map);
        // Values are read through Utils.getItem and stored on the instance before the enter-game
        // log is sent.
        serverName = Utils.getItem(map, "serverName");
        serverId = Utils.getItem(map, "serverId");
        roleName = Utils.getItem(map, "roleName");
        roleLevel = Utils.getItem(map, "roleLevel");
        roleId = Utils.getItem(map, "roleId");
        mobile.postUserEnterGameLog(roleId, roleName, roleLevel, serverId, roleId);
    }

    /**
     * Only the "logout" type is kept; any other type is ignored, and a later call replaces the
     * earlier listener.
     */
    @Override
    public void setExtendListener(String type, GyyxListener listener) {
        if ("logout".equals(type)) {
            logoutListener = listener;
        }
    }

    @Override
    public void uploadUserMessage(Context mainActivity, Map<String, String> map, boolean isCreate) {
        super.uploadUserMessage(mainActivity, map, isCreate);
        Bundle bundle = new Bundle();
        bundle.putString("roleName", Utils.getItem(map, "roleName"));
        bundle.putString("roleId", Utils.getItem(map, "roleId"));
        bundle.putString("serverId", Utils.getItem(map, "serverId"));
        bundle.putString("serverName", Utils.getItem(map, "serverName"));
        // On creation the level log is sent with level 0; otherwise "roleLevel" must parse as an
        // int, and a NumberFormatException is caught and printed, so no level log is sent.
        try {
            if (isCreate) {
                mobile.postUserLevelUpGameLog(0, mContext, true);
                bundle.putString("roleLevel", Utils.getItem(map, "0"));
            } else {
                mobile.postUserLevelUpGameLog(Integer.parseInt(Utils.getItem(map, "roleLevel")), mContext, false);
                bundle.putString("roleLevel", Utils.getItem(map, "roleLevel"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exit support follows the Utils.isDebug flag.
     */
    @Override
    public boolean isExit() {
        return Utils.isDebug;
    }

    @Override
    public void exitGYApp(Context context, final GyyxListener listener) {
        // The SDK exit dialog is shown on the UI thread of mContext, not on the thread of the
        // passed context.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mobile.exit(mContext, new cn.mividor.gyyxsdk.GyyxListener() {
                    @Override
                    public void onException(Exception e) {
                        listener.onException(e);
                    }

                    @Override
                    public void onError(GyyxError e) {
                        // The SDK error detail is dropped; the caller gets the Bundle built by
                        // ListenerInfoUtil.getErrorBundle("").
                        listener.onError(ListenerInfoUtil.getErrorBundle(""));

                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        listener.onComplete(bundle);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }
                });
            }
        });
    }

    @Override
    public boolean[] hasMethods(GyyxConfigParameters config, String[] methods) {
        // A null methods array gives null; otherwise each slot starts false and is set only for
        // "exit", "logout" and "usercenter", e.g. ["exit","pay"] gives [isExit(), false].
        if (methods == null) {
            return null;
        }
        boolean[] result = new boolean[methods.length];
        String methodList = config.getMethodList();
        try {
            //JSONEntity要先返回判断
            JSONObject jsonEntity = new JSONObject(methodList);
            for (int i = 0; i < methods.length; i++) {
                if ("exit".equals(methods[i])) {
                    result[i] = isExit();
                } else if ("logout".equals(methods[i])) {
                    result[i] = Utils.isDebug;
                } else if ("usercenter".equals(methods[i])) {
                    result[i] = Utils.isDebug;
                }
                //游戏方调用hasmethods为可上报日志的，才走日志处理
                if (Utils.isUploadGameCallSdkFlag) {
                    LogUtil.uploadGameCallCheckHasMethodInfo(config,mContext, methods[i], result[i]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return result;
    }

    @Override
    public void showUserCenterGYApp(Context c, GyyxListener listener) {
        // Opens the SDK user center directly.
        mobile.showUserCenter();
    }

    @Override
    public void applicationAttachBaseContext(GyyxConfigParameters config, Context context) {
        // Delegates to the base adapter without an SDK-specific step.
        super.applicationAttachBaseContext(config, context);
    }

    @Override
    public void applicationOnCreate(GyyxConfigParameters config, Context context) {
        // Delegates to the base adapter without an SDK-specific step.
        super.applicationOnCreate(config, context);
    }

    @Override
    public void sendEvent(String eventInfo) {
        super.sendEvent(eventInfo);
        // The event text goes to the base adapter first, then unchanged to the SDK.
        mobile.sendEvent(eventInfo);
    }

    @Override
    public void setAdShow(String key, String advertiser_id, String ad_id) {
        super.setAdShow(key, advertiser_id, ad_id);
        // Ad impressions are recorded by the base adapter, then forwarded to the SDK.
        mobile.setAdShow(key, advertiser_id, ad_id);
    }

    @Override
    public void setAdClick(String key, String advertiser_id) {
        super.setAdClick(key, advertiser_id);
        // Ad clicks are recorded by the base adapter, then forwarded to the SDK.
        mobile.setAdClick(key, advertiser_id);
    }

    @Override
    public void applyForPermission(ArrayList<String> strings, Context activityWeakReference) {
        super.applyForPermission(strings, activityWeakReference);
        // The permission list is passed to the base adapter, then to the SDK's game permission
        // request.
        mobile.applyPermissionForGame(strings,activityWeakReference);
    }
}
