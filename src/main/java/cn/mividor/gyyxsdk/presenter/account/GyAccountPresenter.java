/*
 * Shared base for the account presenters. It builds the account picker list from UserInfo rows,
 * checks input and the agreement box with toasts, sends SMS codes, and turns server replies into
 * login or upgrade state. Model calls go through mAccountModel with a SuccessListener, so
 * subclasses only write the success path. sendSmsCode casts mBaseView to ISendSmsCodeFunctionView,
 * so pages that use it must implement that interface.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.view.interfaces.IGyBaseView;
import cn.mividor.gyyxsdk.view.interfaces.ISendSmsCodeFunctionView;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号相关页面共用的 Presenter：缓存账号、游客登录、登录结果、短信验证码、游客转正结果
 */
public class GyAccountPresenter extends BasePresenter {

    public GyAccountPresenter(IGyBaseView view, Context context) {
        super(view, context);
    }

    /**
     * 本地数据库中的账号列表（去掉空值和重复）
     */
    public List<String> getAccountList(List<UserInfo> userInfoList) {
        // Returns an empty list rather than null, and keeps the order of first occurrence, e.g.
        // [a, b, a, ""] gives [a, b].
        List<String> accountList = new ArrayList<>();
        if (userInfoList == null) {
            return accountList;
        }
        for (UserInfo userInfo : userInfoList) {
            String account = userInfo.getAccount();
            if (!TextUtils.isEmpty(account) && !accountList.contains(account)) {
                accountList.add(account);
            }
        }
        return accountList;
    }

    /**
     * 游客登录
     */
    public void visitorLogin() {
        mAccountModel.visitorLogin(new SuccessListener() {
            @Override
            public void onSuccess(String json) {
                // The visitor has no account name to pass in, so it is read from data.account in
                // the reply.
                loginSuccess(JsonUtil.getStringByJson(JsonUtil.getStringByJson(json, "data"), "account"), json);
            }
        });
    }

    /**
     * 登录、注册、游客登录成功后交给登录结果处理
     */
    protected void loginSuccess(String account, String json) {
        // Only the reply's data object and identity type are passed on, with false as a fixed
        // third argument for every caller.
        programParseLoginedResultFromFPLogin(account, JsonUtil.getStringByJson(json, "data"), false,
                JsonUtil.getIDTypeByJson(json));
    }

    /**
     * 为空时提示并返回 true
     */
    protected boolean isEmptyWithToast(String value, String msg) {
        // Whitespace-only input counts as empty, e.g. "  " shows the toast.
        if (value == null || TextUtils.isEmpty(value.trim())) {
            UIThreadUtil.showToast(mContext, msg);
            return true;
        }
        return false;
    }

    /**
     * 未勾选用户协议时提示并返回 false
     */
    protected boolean checkAgreement(boolean agreeChecked) {
        if (!agreeChecked) {
            // The toast text is looked up by resource name through RHelper.
            UIThreadUtil.showToast(mContext, RHelper.getStringResNameByName(mContext, "gy_remind_agree_content_toast_txt"));
        }
        return agreeChecked;
    }

    /**
     * 发送短信验证码；cookie 不为空时带图形验证码发送。服务器要求图形验证码时打开图形验证码页
     */
    protected void sendSmsCode(final String phoneOrAccount, String smsType, String cookie, String captchaCode) {
        GyyxModelListener listener = new SuccessListener() {
            @Override
            public void onSuccess(String json) {
                String data = JsonUtil.getStringByJson(json, "data");
                // The value is compared as text, so only a lowercase true opens the captcha page.
                // Any other value, or a missing key, is treated as a sent code.
                if ("true".equals(JsonUtil.getStringByJson(data, "needCaptcha"))) {
                    showPictureVerificationView();
                } else {
                    ((ISendSmsCodeFunctionView) mBaseView).sendedSmsCodeSuccess(phoneOrAccount, JsonUtil.getPhoneMaskByJson(json));
                }
            }
        };
        // Only cookie decides which path is taken. A non-null cookie with a null captchaCode still
        // goes to the captcha variant.
        if (cookie == null) {
            mAccountModel.sendSmsCode(phoneOrAccount, smsType, listener);
        } else {
            mAccountModel.sendSmsCodeWithCaptcha(phoneOrAccount, smsType, cookie, captchaCode, listener);
        }
    }

    /**
     * 打开图形验证码页（发送短信的页面重写）
     */
    protected void showPictureVerificationView() {
    }

    /**
     * 游客转正成功：保存正式账号信息，更新登录方式（悬浮球按正式账号显示）
     */
    protected void visitorUpgradeComplete(String account, String json) {
        // The login type is saved as both the current and the last-time type, so later reads of
        // either see the upgraded account.
        String loginType = JsonUtil.getIDTypeByJson(json);
        mAccountModel.saveLoginType(loginType);
        mAccountModel.saveLastTimeLoginType(loginType);
        mAccountModel.saveAccountMask(JsonUtil.getAccountMaskByJson(json));
        mAccountModel.savePhoneMask(JsonUtil.getPhoneMaskByJson(json));
        // A database failure is only logged, so the login parameters are still updated and the
        // toast is still shown.
        try {
            UserInfo userInfo = new UserInfo();
            userInfo.setMaskUserId(JsonUtil.getUserMaskByJson(json));
            userInfo.setAccount(account);
            userInfo.setToken(mAccountModel.loadAccountToken());
            userInfo.setLoginType(loginType);
            DbHelper.getInstance().saveUserInfo(mContext, userInfo);
        } catch (Exception e) {
            LOGGER.info(e);
        }
        GyyxMobile.getInstance().setLoginParameter(loginType, true);
        UIThreadUtil.showToast(mContext, "升级成功");
    }

    /**
     * 只处理成功结果；失败时 BaseModel 已提示服务器的信息
     */
    protected abstract static class SuccessListener implements GyyxModelListener {
        /**
         * Overriding this is the only way for a caller to react to a failure code such as 400 or
         * -1.
         */
        @Override
        public void onFail(int code, String body) {
        }
    }
}
