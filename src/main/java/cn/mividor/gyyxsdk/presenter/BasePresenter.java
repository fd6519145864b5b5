/*
 * Shared presenter logic for the SDK's login flow. After a login response it stores the token,
 * login type and masks through the account model, then runs an anti-addiction check, which either
 * continues routing or stops the flow. Routing leads to phone binding or to a real-name check, and
 * the flow ends by reporting to the global login listener and closing the view. The real-name
 * check uses the locally stored state of the last account when it can; otherwise it asks the
 * server, whose reply opens the identity screen, completes login, or calls a
 * GyIdentityCheckListener for pay and upgrade requests. Separately, models can be injected into
 * subclass fields by reflection, and the privacy-policy check drives the init listener.
 */
package cn.mividor.gyyxsdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.BaseModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.service.NotServiceAntiAddictPresenter;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.utils.third.reyun.TrackingProduct;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.floating.GyPrivacyPolicyActivity;
import cn.mividor.gyyxsdk.view.interfaces.IGyBaseView;

import java.lang.reflect.Field;

/**
 * Presenter 父类
 */
public class BasePresenter {

    /**
     * View closed by viewFinish at the end of each flow and used to show phone binding; it stays
     * null with the context-only constructor.
     */
    protected IGyBaseView mBaseView;
    protected Context mContext;
    protected AccountModel mAccountModel;
    /**
     * Reused by sendPoint; when null, sendPoint builds a temporary model for each call instead.
     */
    private StatisticsModel statisticsModel;

    public BasePresenter(IGyBaseView mBaseView, Context mContext) {
        this.mBaseView = mBaseView;
        statisticsModel = new StatisticsModel(mContext);
        this.mContext = mContext;
        mAccountModel = new AccountModel(mContext);
    }

    /**
     * Leaves mBaseView, mAccountModel and statisticsModel null; sendPoint and checkAcceptTerms
     * still work, but the login methods dereference mAccountModel and mBaseView directly.
     */
    public BasePresenter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 按字段类型注入模型（去掉代理类名后缀后匹配）
     */
    public void injectModel(BaseModel baseModel) throws IllegalAccessException {
        //模型类名
        String modelTag = baseModel.getClass().toString().replace("_Proxy", "").replace("class ", "").replace("interface ", "");
        //获取子类所有字段
        Field[] fields = this.getClass().getDeclaredFields();
        // Only fields declared by the runtime subclass are scanned, not those inherited from
        // BasePresenter. For example, a class string "class
        // cn.mividor.gyyxsdk.model.AccountModel_Proxy" gives the tag
        // "cn.mividor.gyyxsdk.model.AccountModel", and every field whose type string contains that
        // tag as a substring is assigned.
        for (Field field : fields) {
            // Lets private subclass fields be written; any IllegalAccessException from field.set
            // reaches the caller.
            field.setAccessible(true);
            String fieldTypeName = field.getGenericType().toString();
            // For a plain class type the generic type string looks like "class
            // cn.mividor.gyyxsdk.model.X", so both the package check and the tag check run against
            // the full class name.
            if (fieldTypeName.contains("cn.mividor.gyyxsdk.model") && fieldTypeName.contains(modelTag)) {
                field.set(this, baseModel);
            }
        }
    }

    /**
     * 检查是否需要展示隐私协议
     */
    public void checkAcceptTerms(final Context activity) {
        // Either starts the privacy-policy screen or finishes initialization with a null bundle;
        // the init listener is not called on the screen branch here.
        InitDataModel initDataModel = new InitDataModel(activity);
        initDataModel.acceptTerms(new GyyxModelListener() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    String acceptTermsData = JsonUtil.getStringByJson(jsonStr, "data");
                    // Only the exact string "open" in data.isOpen starts the policy screen; a
                    // missing flag or any other value completes initialization at once.
                    if ("open".equals(JsonUtil.getStringByJson(acceptTermsData, "isOpen"))) {
                        Intent intent = new Intent(activity, GyPrivacyPolicyActivity.class);
                        intent.putExtra("acceptTermsContent", JsonUtil.getStringByJson(acceptTermsData, "acceptTermsContent"));
                        activity.startActivity(intent);
                    } else {
                        ListenerManager.getInitListener().onComplete(null);
                    }
                } catch (Exception e) {
                    // A parse or startActivity failure is reported as an init error, the same way
                    // as a network failure in onFail.
                    LOGGER.info(e);
                    ListenerManager.getInitListener().onError(new GyyxError());
                }

            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ListenerManager.getInitListener().onError(new GyyxError());
            }
        });

    }

    /**
     * 对登陆结果的json数据在软件中处理
     */
    protected void programParseLoginedResult(String json, boolean isFlashLogin) {

        // loginType is final because the anti-addict callback below captures it for routing.
        final String loginType = JsonUtil.getIDTypeByJson(json);
        final String token = JsonUtil.getTokenByJson(json);
        final String accountMask = JsonUtil.getAccountMaskByJson(json);
        String phoneMask = JsonUtil.getPhoneMaskByJson(json);
        String bindPhoneType = JsonUtil.getBindPhoneTypeByJson(json);

        //持久化token
        LogUtil.i("token : " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        // Each value is stored only when non-empty, so a value saved earlier is kept when the
        // response omits it; bindPhoneType is saved even when it is empty.
        if (!TextUtils.isEmpty(token)) {
            mAccountModel.saveAccountToken(token);
        }
        if (!TextUtils.isEmpty(loginType)) {
            mAccountModel.saveLoginType(loginType);
            mAccountModel.saveLastTimeLoginType(loginType);
            LogUtil.e("saveLOginType = " + loginType);
        }

        if (!TextUtils.isEmpty(phoneMask)) {
            mAccountModel.savePhoneMask(phoneMask);
        }
        if (!TextUtils.isEmpty(accountMask)) {
            mAccountModel.saveAccountMask(accountMask);
        }
        mAccountModel.saveBindPhoneType(bindPhoneType);

        // The raw response goes to tracking before any routing decision.
        TrackingProduct.actionAccountJson(json);

        LogUtil.i("isQuickLogin : " + isFlashLogin);

        //防沉迷返回总登录逻辑调用
        NotServiceAntiAddictPresenter notServiceAntiAddictPresenter = new NotServiceAntiAddictPresenter(mContext);
        // The anti-addict result picks one of three paths: continue login routing, clear stored
        // account data and report an error, or open the identity screen.
        notServiceAntiAddictPresenter.loginResultForAccountAndVisitor(new NotServiceAntiAddictPresenter.LoginResultForAccountAndVisitorCallback() {
            @Override
            public void gotoGame() {
                //第三方登录
                if (loginType.equals("wechat")
                        || loginType.equals("qq")
                        || "weibo".equals(loginType)) {
                    LogUtil.e("\u624b\u6a5f\u985e\u578b\u6216\u7b2c\u4e09\u65b9\u767b\u5f55");
                    // The wechat, qq and weibo types report as "other"; every remaining type
                    // reports as "feizhu".
                    programCallBackSuccess("other", "login");
                } else {
                    // For phone logins the response's register flag chooses "register" or "login".
                    if (loginType.equals("phone")) {
                        //手机登录
                        boolean isRegister = JsonUtil.getIsRegisterByJson(json);
                        if (isRegister) {
                            programCallBackSuccess("feizhu", "register");
                        } else {
                            programCallBackSuccess("feizhu", "login");
                        }

                    } else {
                        // When phone is not among the configured login types, no binding step is
                        // tried and the account continues as a login.
                        if (!GyConstants.getInstance().containsLoginType("phone")) {
                            programCallBackSuccess("feizhu", "login");
                        } else {
                            // Binding is offered only when the response has no phone and the login
                            // view is not hidden. New registrations go straight to the real-name
                            // check, while existing accounts get the binding view.
                            if (TextUtils.isEmpty(JsonUtil.getStringByJson(json, "phone"))
                                    && !GyConstants.getInstance().isNeedHideLoginView()) {
                                //跳去绑定手机
                                boolean isRegister = JsonUtil.getIsRegisterByJson(json);
                                if (isRegister) {
                                    //调用实名认证接口
                                    programRealNameCheck("feizhu", "register");
                                } else {
                                    // On this branch the binding view carries the flow on; nothing
                                    // is reported to the login listener here.
                                    mBaseView.showBindingPhoneView(loginType, "login");
                                }
                            } else {
                                //已有手机号或隐藏登录界面时，直接走实名检测
                                programRealNameCheck("feizhu", "login");
                            }
                        }
                    }
                }
            }

            @Override
            public void closeGame() {
                // Stored account data is cleared before the error is reported, and
                // programCallBackError then closes the view.
                mAccountModel.cleanAll();
                programCallBackError(new GyyxError("\u767b\u5f55\u5f02\u5e38", "\u9632\u6c89\u8ff7\u62e6\u622a"));
            }

            @Override
            public void gotoRealName(boolean isDurationLimitOpened) {
                // For example, isDurationLimitOpened true sends code "2" with request type
                // "anti_addict"; false sends "1".
                String checkRealNameCode = isDurationLimitOpened ? "2" : "1";
                startToGyIdentityCheckActivity(loginType, checkRealNameCode, "anti_addict");
                // The view closes right after the identity screen starts; the login listener is
                // not called on this path.
                mBaseView.viewFinish();
            }
        });
    }

    /**
     * 保存用户信息后处理登陆结果
     */
    protected void programParseLoginedResultFromFPLogin(final String account, String json, boolean isFlashLogin, final String loginType) {
        // Any exception, including one from the database write, is logged and swallowed;
        // programParseLoginedResult then never runs and no listener is told.
        try {
            final String token = JsonUtil.getTokenByJson(json);
            String userId = JsonUtil.getUserMaskByJson(json);

            //写入本地数据库
            UserInfo userInfo = new UserInfo();
            userInfo.setMaskUserId(userId);
            userInfo.setAccount(account);
            userInfo.setToken(token);
            userInfo.setLoginType(loginType);
            DbHelper.getInstance().saveUserInfo(mContext, userInfo);
            programParseLoginedResult(json, isFlashLogin);


        } catch (Exception e) {
            LOGGER.info(e);
        }

    }

    /**
     * 软件中处理回调数据
     */
    public void programCallBackSuccess(final String loginUserType, final String gotoGameReuqestType) {
        // Success always continues into the real-name check. That check ends in loginComplete
        // directly, through setResultData, or after a server reply.
        programRealNameCheck(loginUserType, gotoGameReuqestType);
    }

    /**
     * 软件中处理回调数据
     */
    public void setResultData(String loginUserType) {
        try {
            // The listener is notified before the view closes; if loginComplete throws, the
            // exception is only logged and the view stays open.
            loginComplete(loginUserType);
            //关闭登陆页面
            mBaseView.viewFinish();
        } catch (Exception e) {
            LOGGER.info(e);
        }
    }

    /**
     * 回调登录完成
     */
    public void loginComplete(String loginType) {
        LogUtil.i("loginType : " + loginType);

        // The token is read back from storage. It is the one saved by programParseLoginedResult,
        // or an earlier one if that response had none.
        Bundle bundle = new Bundle();
        bundle.putString("token", mAccountModel.loadAccountToken());
        bundle.putString("loginType", loginType);
        //回调监听
        LogUtil.i("mAccountModel.loadPhoneMask() is " + mAccountModel.loadPhoneMask());


        //返回之前执行一次绑定检测
        String phoneMask = mAccountModel.loadPhoneMask();
        // The literal string "null" counts as no mask, so ALREADY_BIND_PHONE is sent only for a
        // real stored mask.
        if (!TextUtils.isEmpty(phoneMask) && !"null".equals(phoneMask)) {
            sendPoint(StatisticsModel.PointType.ALREADY_BIND_PHONE);
        }

        ListenerManager.getLoginListener().onComplete(bundle);
    }

    /**
     * Passed to the server check when the two-string programRealNameCheck sends the login flow on.
     */
    private GyIdentityCheckListener listener;

    /**
     * 实名注册检测
     */
    public void programRealNameCheck(String loginUserType, String gotoGameRequestType) {
        // Local shortcut: a non-visitor whose last stored account has real-name state "1" skips
        // the server, sends ALREADY_REAL_NAME and finishes through setResultData. For example,
        // "feizhu" with state "1" completes locally, while "visitor" always goes to the server.
        UserInfo userInfo = DbHelper.getInstance().getLastTimeLoginAccount(mContext);
        //非游客且本地记录已实名（值为1）时，直接回调登录结果
        if (!loginUserType.equals("visitor")//不是遊客
                && userInfo != null
                && "1".equals(userInfo.getRealNameState())//实名
        ) {
            if ("1".equals(userInfo.getRealNameState())) {
                sendPoint(StatisticsModel.PointType.ALREADY_REAL_NAME);
            }
            setResultData(loginUserType);
        } else {
            // The request type ("login" or "register") now decides how the server reply is
            // handled.
            programRealNameCheck(gotoGameRequestType, listener);
        }
    }


    /**
     * 实名注册检测
     */
    public void programRealNameCheck(String gotoGameRequestType, final GyIdentityCheckListener listener) {
        //请求接口检测 并返回处理
        final String token = mAccountModel.loadAccountToken();
        // With no stored token the server call is skipped and login completes with the stored
        // login type; the view is not closed on this path.
        if (TextUtils.isEmpty(token)) {
            //没有token时直接回调登录完成
            loginComplete(mAccountModel.loadLoginType());
            return;
        }
        // The same token is handed on so that a "-1" reply can mark the matching local record.
        mAccountModel.loadRealNameCheckSwitch(GameParamManager.getAppId(), token, gotoGameRequestType, new GyyxModelListener() {
            @Override
            public void onSuccess(String result) {
                realNameCheckSuccess(gotoGameRequestType, listener, result, token);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Pay and upgrade callers learn of the failure only through this listener, which
                // may be null.
                if (listener != null) {
                    listener.onFile(errorMsg);
                }
                //如果請求接口失败，也直接回調游戏
                if ("login".equals(gotoGameRequestType) || "register".equals(gotoGameRequestType)) {
                    // Only login and register requests still complete the login when the server
                    // call fails.
                    loginComplete(mAccountModel.loadLoginType());
                }
            }

        });
    }


    /**
     * Reads the success flag, check type and login type from the server reply, then acts on the
     * request type.
     */
    private void realNameCheckSuccess(String requestType, final GyIdentityCheckListener listener, String result, String token) {
        try {
            String gyyxResult = JsonUtil.getIsSuccessByJson(result);
            String checkRealNameType = JsonUtil.getRealNameCheckTypeByJson(result);
            String loginTypeCheck = JsonUtil.getRealNameCheckLoginTypeByJson(result);

            //升级帐号和支付 需要单独回调
            if (!"2".equals(checkRealNameType) && !"upgrade".equals(requestType) && !"pay".equals(requestType)) {
                // This runs even when the success flag is not "true". For example, requestType
                // "login" with type "1" completes the login and then opens the identity screen,
                // while type "2" only opens the screen.
                loginComplete(loginTypeCheck);
            }
            if ("true".equals(gyyxResult)) {
                boolean isNeedRealName = false;

                // Types "1" and "2" require real-name verification; any other value, including
                // "-1", does not.
                if ("1".equals(checkRealNameType)
                        || "2".equals(checkRealNameType)) {
                    isNeedRealName = true;
                }
                //注册登陆节点
                if ("login".equals(requestType)
                        || "register".equals(requestType)) {
                    //未实名
                    if (isNeedRealName) {
                        startToGyIdentityCheckActivity(loginTypeCheck, checkRealNameType, requestType);
                    }
                    // Login and register requests close the view whether or not the identity
                    // screen was started.
                    mBaseView.viewFinish();

                } else if ("pay".equals(requestType)) {
                    // 支付节点
                    if (isNeedRealName) {
                        // Pay and upgrade requests leave the next step to the listener instead of
                        // starting screens here.
                        listener.turnIdentityCheckActivity(loginTypeCheck, checkRealNameType, requestType);
                    } else {
                        listener.showrechargeActivity();
                    }
                } else if ("upgrade".equals(requestType)) {
                    // 升级帐号
                    if (isNeedRealName) {
                        listener.turnIdentityCheckActivity(loginTypeCheck, checkRealNameType, requestType);
                    } else {
                        listener.unOpenOrAlreadyRealName();
                    }
                }
                //类型为“-1”时，将本地数据库实名状态改为“1”（已实名）
                if ("-1".equals(checkRealNameType)) {
                    // Writes the same "1" value that the local shortcut in programRealNameCheck
                    // checks for.
                    DbHelper.getInstance().updateUserRealNameStateWithToken(mContext, token, "1");
                }

            } else {
                // With a failed flag only the listener hears back; login and register were already
                // completed above unless the type was "2".
                if (listener != null) {
                    listener.unOpenOrAlreadyRealName();
                }
            }

        } catch (Exception e) {
            // A parse failure is only logged; no listener or view is notified.
            LOGGER.info(e);
        }
    }

    /**
     * 跳转到实名页面
     */
    private void startToGyIdentityCheckActivity(String loginTypeCheck, String checkRealNameType, String requestType) {
        // The extra keyed "checkRealNameType" carries the login type, and "checkRealNameCode"
        // carries the check type.
        Intent identityIntent = new Intent(mContext, GyIdentityCheckActivity.class);
        identityIntent.putExtra("checkRealNameType", loginTypeCheck);
        identityIntent.putExtra("checkRealNameCode", checkRealNameType);
        identityIntent.putExtra("requestType", requestType);
        // An Activity context starts the screen with startActivityForResult and request code
        // 10001, so that activity gets the result; any other context starts it without one.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(identityIntent, 10001);
        } else {
            mContext.startActivity(identityIntent);
        }
    }

    /**
     * 软件中处理回调数据//登录监听
     */
    public void programCallBackCancel() {
        // During an account switch the login listener gets no cancel, but the view still closes.
        if (!ListenerManager.isSwitchAccount) {
            ListenerManager.getLoginListener().onCancel();
        }
        mBaseView.viewFinish();
    }

    /**
     * 软件中处理回调数据//登录监听
     */
    public void programCallBackError(GyyxError error) {
        // As with cancel, no error reaches the login listener during an account switch, yet the
        // view is always closed.
        if (!ListenerManager.isSwitchAccount) {
            ListenerManager.getLoginListener().onError(error);
        }
        mBaseView.viewFinish();
    }


    /**
     * 发送游戏节点信息
     */
    public void sendPoint(StatisticsModel.PointType pointType) {
        // Works with either constructor, because any missing model is created for this call only.
        String token = "";
        if (mAccountModel == null) {
            token = new AccountModel(mContext).loadAccountToken();
        } else {
            token = mAccountModel.loadAccountToken();
        }

        if (statisticsModel == null) {
            new StatisticsModel(mContext).uploadGamePoint(pointType, token);
        } else {
            statisticsModel.uploadGamePoint(pointType, token);
        }
    }


    /**
     * Callbacks for the server real-name check. Pay and upgrade requests use the first three, and
     * onFile reports a failed request.
     */
    public interface GyIdentityCheckListener {
        /**
         * 已经实名或者未开启实名验证   返回游戏
         */
        void unOpenOrAlreadyRealName();

        /**
         * 转到身份验证界面
         */
        void turnIdentityCheckActivity(String loginType, String checkRealNameType, String requestType);

        /**
         * 无需实名时  显示充值界面
         */
        void showrechargeActivity();

        /**
         * 实名检测失败
         */
        void onFile(String desc);
    }


}
