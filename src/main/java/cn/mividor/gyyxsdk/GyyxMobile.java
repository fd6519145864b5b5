/*
 * Singleton entry point through which a game drives the SDK. init registers a wrapping init
 * listener, sets up screen, tracking, the floating bar and the anti-addiction controller, then
 * runs the privacy-terms check whose outcome sets isInit. login works only after init has
 * completed: it registers a wrapping login listener and opens the login screen, and on success it
 * sets isLogin and loginType, shows the floating bar and starts anti-addiction. logout, pause,
 * resume and destroy act on the same state. postUserEnterGameLog stores the role info that
 * postUserLevelUpGameLog later reads, so it should run first.
 */
package cn.mividor.gyyxsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.permission.request.InvisibleActivity;
import cn.mividor.gyyxsdk.service.AntiAddictController;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.ScreenUtil;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.utils.third.reyun.TrackingProduct;
import cn.mividor.gyyxsdk.view.activity.GyInitFailNotificationActivity;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;
import cn.mividor.gyyxsdk.view.activity.GyRealNameCheckRechargeActivity;
import cn.mividor.gyyxsdk.view.floating.GyFloatingBar;
import cn.mividor.gyyxsdk.view.floating.GyPrivacyPolicyActivity;

import java.util.ArrayList;

public class GyyxMobile {
    /**
     * Created lazily by getInstance and set to null by destroy.
     */
    private static GyyxMobile gyyxMobile;
    /**
     * The activity passed to init. It is null until init runs, and showUserCenter, resume and
     * postUserEnterGameLog depend on it.
     */
    private Context mContext;
    private boolean isLogin = false;
    /**
     * Only the init listener's callbacks change this flag, and login refuses to run while it is
     * false.
     */
    private boolean isInit = false;
    private GyFloatingBar floatingBar;
    /**
     * Holds "" before login and after logout, "other" after a failed or cancelled login, and
     * otherwise the value from the login bundle.
     */
    private String loginType = "";
    private AntiAddictController antiAddictController;

    public void init(String appId, String appKey, String extendId, String glfp, String screenOrientation,
                     Activity pActivity, final GyyxListener pListener) {
        // The listener must be registered before checkAcceptTerms runs, because that call can
        // invoke getInitListener().onComplete synchronously.
        ListenerManager.setInitListener(new GyyxListener() {
            @Override
            public void onException(Exception exception) {
                isInit = false;
                pListener.onException(exception);
            }

            @Override
            public void onError(GyyxError e) {
                isInit = false;
                pListener.onError(e);
                // After the caller is told of the error, an activity reporting the init failure is
                // opened on top of pActivity.
                Intent intent = new Intent(pActivity, GyInitFailNotificationActivity.class);
                pActivity.startActivity(intent);
            }

            @Override
            public void onComplete(Bundle response) {
                isInit = true;
                // User information is loaded before the caller learns that init is done.
                initUserInformation(pActivity);
                pListener.onComplete(response);
            }

            @Override
            public void onCancel() {
                isInit = false;
                pListener.onCancel();
            }
        });
        mContext = pActivity;
        ScreenUtil.getScreenOrientation(pActivity);

        ScreenUtil.initWindowScreen(pActivity);


        GameParamManager.init(appId, appKey, extendId, glfp);
        TrackingProduct.init(pActivity.getApplication());

        ScreenUtil.initScreenOrientation(screenOrientation);
        // The bar is only created here and stays hidden until showFloatingBar decides to show it.
        floatingBar = GyFloatingBar.create(pActivity, 1);


        antiAddictController = AntiAddictController.getInstance();
        antiAddictController.context = mContext;

        // This has to stay last: it can finish init right away, and that needs the listener and
        // the rest of the setup in place.
        checkAcceptTerms(pActivity);
    }

    /**
     * After destroy, this builds a fresh instance with isInit false, so init must be called again.
     */
    public static GyyxMobile getInstance() {
        if (gyyxMobile == null) {
            gyyxMobile = new GyyxMobile();
        }
        return gyyxMobile;
    }

    public void recharge(Bundle rechargeBundle, GyyxListener rechargeListener, Context context) {
        // Only one recharge listener is kept, and each call replaces the previous one.
        ListenerManager.setRechargeListener(rechargeListener);
        Intent intent = new Intent(context, GyRealNameCheckRechargeActivity.class);
        intent.putExtra("rechargeInfo", rechargeBundle);
        context.startActivity(intent);
    }

    public void login(final GyyxListener pListener, boolean needHideLoginView, Context context) {
        // The flag is stored in GyConstants before delegating, so the login screen can read it.
        GyConstants.getInstance().setNeedHideLoginView(needHideLoginView);
        login(pListener, context);
    }

    public void login(final GyyxListener pListener, Context context) {
        // Before init completes, only a toast is shown, and pListener gets no callback at all.
        if (!isInit) {
            Toast.makeText(context, "请先初始化 sdk", Toast.LENGTH_SHORT).show();
            return;
        }
        ListenerManager.setLoginListener(new GyyxListener() {
            @Override
            public void onException(Exception exception) {
                loginType = "other";
                isLogin = false;
                pListener.onException(exception);
            }

            @Override
            public void onError(GyyxError e) {
                loginType = "other";
                isLogin = false;
                pListener.onError(e);
            }

            @Override
            public void onComplete(Bundle bundle) {
                isLogin = true;
                // The login flow must pass a non-null bundle here, otherwise getString throws.
                loginType = bundle.getString("loginType");
                showFloatingBar(loginType, context);
                // Anti-addiction tracking starts before the game is notified of success.
                antiAddictController.start();
                pListener.onComplete(bundle);
            }

            @Override
            public void onCancel() {
                loginType = "other";
                isLogin = false;
                pListener.onCancel();
            }
        });
        // Reset to false on every login started through this method.
        ListenerManager.isSwitchAccount = false;

        Intent intent = new Intent(context, GyLoginMainActivity.class);
        context.startActivity(intent);
    }


    /**
     * A cached ACCEPT_TERMS value of "close" completes init without any request. Otherwise the
     * server answers: if "isOpen" is "open", the privacy-policy screen is shown and completing
     * init is left to it; any other value completes init; a parse failure or request failure
     * reports onError.
     */
    private void checkAcceptTerms(final Context context) {
        InitDataModel initDataModel = new InitDataModel(context);
        String acceptTermsStatus = initDataModel.getSystemData(SharepreferenceEnum.ACCEPT_TERMS);
        if (!TextUtils.isEmpty(acceptTermsStatus) && "close".equals(acceptTermsStatus)) {
            // The game's init listener therefore receives a null bundle.
            ListenerManager.getInitListener().onComplete(null);
        } else {
            initDataModel.acceptTerms(new GyyxModelListener() {
                @Override
                public void onSuccess(String json) {
                    try {
                        String data = JsonUtil.getStringByJson(json, "data");
                        if ("open".equals(JsonUtil.getStringByJson(data, "isOpen"))) {
                            Intent intent = new Intent(context, GyPrivacyPolicyActivity.class);
                            intent.putExtra("acceptTermsContent", JsonUtil.getStringByJson(data, "acceptTermsContent"));
                            context.startActivity(intent);
                        } else {
                            ListenerManager.getInitListener().onComplete(null);
                        }
                    } catch (Exception e) {
                        LOGGER.info(e);
                        ListenerManager.getInitListener().onError(new GyyxError());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    ListenerManager.getInitListener().onError(new GyyxError());
                }
            });
        }
    }


    private void initUserInformation(Activity pActivity) {
        InitDataModel initDataModel = new InitDataModel(pActivity);
        initDataModel.initUserInformation();
    }

    public void setLogoutListener(final GyyxListener logoutListener) {
        // The wrapper stops anti-addiction before forwarding completion. logout() below does not
        // use this listener; it calls the listener passed to it.
        ListenerManager.setLogoutListener(new GyyxListener() {
            @Override
            public void onException(Exception exception) {
                logoutListener.onException(exception);
            }

            @Override
            public void onError(GyyxError e) {
                logoutListener.onError(e);
            }

            @Override
            public void onComplete(Bundle bundle) {
                AntiAddictController.getInstance().stop();
                logoutListener.onComplete(bundle);
            }

            @Override
            public void onCancel() {
                logoutListener.onCancel();
            }
        });
    }

    /**
     * Clears the stored account, resets the login state, hides the bar and stops anti-addiction,
     * then reports onComplete(null) synchronously.
     */
    public void logout(GyyxListener listener, Context context) {
        AccountModel accountModel = new AccountModel(context);
        accountModel.cleanAll();

        isLogin = false;
        if (floatingBar != null) {
            floatingBar.hide();
        }
        loginType = "";
        AntiAddictController.getInstance().stop();
        listener.onComplete(null);
    }


    /**
     * 上传角色升级（isCreate 为角色创建）的游戏数据，角色信息取自 postUserEnterGameLog 保存的
     */
    public void postUserLevelUpGameLog(int roleLevel, Activity pActivity, boolean isCreate) {
        // The level is stored first so later reads of GameParamManager see it; the id, name,
        // server and session come from the earlier postUserEnterGameLog.
        GameParamManager.setPlayerLevel(String.valueOf(roleLevel));
        new StatisticsModel(pActivity).uploadGameLevelLog(new AccountModel(pActivity).loadAccountToken(),
                GameParamManager.getPlayerId(), GameParamManager.getPlayerName(), String.valueOf(roleLevel),
                GameParamManager.getServerId(), GameParamManager.getSession(), isCreate);
    }

    public void exit(Context context, final GyyxListener listener) {
        // Every dialog callback is forwarded to the caller unchanged.
        UIThreadUtil.showExitDialog(context, new GyyxListener() {

            @Override
            public void onException(Exception exception) {
                listener.onException(exception);
            }

            @Override
            public void onError(GyyxError e) {
                listener.onError(e);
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

    public void showUserCenter() {
        UIThreadUtil.showToast(mContext, "飞猪sdk弹出了用户中心！");
    }

    /**
     * Only the tracking SDK is shut down here and the singleton reference dropped; no other state
     * is cleared.
     */
    public void destroy() {
        TrackingProduct.exit();
        gyyxMobile = null;
    }

    public void resume() {
        LogUtil.i("ISlOGINl: " + isLogin + "  , floatBar : " + floatingBar + "  ,loginType : " + loginType);
        AntiAddictController.getInstance().resume();
        // init always creates the bar, so after any init this re-runs the display decision with
        // the current loginType, even when not logged in.
        if (isLogin || floatingBar != null) {
            showFloatingBar(loginType, mContext);
        }
    }

    private void showFloatingBar(String loginType, Context context) {
        // Whether the bar is shown depends on loginType and is decided inside InitDataModel.
        InitDataModel initDataModel = new InitDataModel(context);
        initDataModel.showFloatingBar(loginType, floatingBar);
    }


    public void pause() {
        // The bar is hidden only while logged in.
        if (isLogin) {
            if (floatingBar != null) {
                floatingBar.hide();
            }
        }
    }

    /**
     * 上传用户登录的游戏数据*
     *
     * @param playerId    角色 Id
     * @param playerName  角色 名称
     * @param playerLevel 角色等级
     * @param serverId    服务区 Id
     * @param session     session
     */
    public void postUserEnterGameLog(String playerId, String playerName, String playerLevel,
                                     String serverId, String session) {
        // The role info is saved so that postUserLevelUpGameLog can reuse it, and the upload uses
        // the currently stored account token.
        GameParamManager.setGameRoleInfo(serverId, playerLevel, session, playerId, playerName);
        StatisticsModel statisticsModel = new StatisticsModel(mContext);
        AccountModel accountModel = new AccountModel(mContext);
        statisticsModel.uploadGameEnterLog(accountModel.loadAccountToken(), playerId, playerName, playerLevel, serverId, session);
    }

    /**
     * 上传用户游戏内事件*
     *
     * @param eventId
     */
    public void sendEvent(String eventId) {
        // These three ids are only logged and never reach TrackingProduct; every other id is
        // forwarded.
        if ("event_1".equals(eventId) || "event_2".equals(eventId) || "event_6".equals(eventId)) {
            Log.i("sendEvent", "此事件不支持热云打点");
        } else {
            TrackingProduct.sendEvent(eventId);
        }
    }

    /**
     * 监测活动、广告收益状况-广告曝光事件*
     *
     * @param id       活动、广告的id；
     * @param type     投放的广告形式，如视频，图片；
     * @param location 投放的位置；
     */
    public void setAdShow(String id, String type, String location) {
        TrackingProduct.setAdShow(id, type, location);
    }

    /**
     * 监测活动和广告的吸引力和投放效果—广告点击事件*
     *
     * @param id       活动、广告的id；
     * @param location 投放的位置；
     */
    public void setAdClick(String id, String location) {
        TrackingProduct.setAdClick(id, location);
    }

    /*
      申请游戏权限
     */
    public void applyPermissionForGame(ArrayList<String> data, Context context) {
        // The permission list goes to the activity under the key "permission", and no result comes
        // back through this method.
        Intent intent = new Intent(context, InvisibleActivity.class);
        intent.putStringArrayListExtra("permission", data);
        context.startActivity(intent);
    }

    /**
     * 登录成功后，设置流程存入 logintype
     *
     * @param loginType
     */
    public void setLoginParameter(String loginType, boolean isLogin) {
        // Sets the state directly without showing the floating bar or starting anti-addiction,
        // unlike a successful login through login().
        this.loginType = loginType;
        this.isLogin = isLogin;
    }

    private GyyxMobile() {

    }
}
