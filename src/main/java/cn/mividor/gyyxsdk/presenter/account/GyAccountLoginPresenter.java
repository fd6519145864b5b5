/*
 * Presenter for the account-and-password login page. It reads both fields from IAccountLoginView,
 * stops with a toast when either is blank, logs in through the inherited mAccountModel, and hands
 * a successful reply to loginSuccess.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;

import cn.mividor.gyyxsdk.view.interfaces.IAccountLoginView;

/**
 * 账号登录
 */
public class GyAccountLoginPresenter extends GyAccountPresenter {

    private IAccountLoginView mView;

    public GyAccountLoginPresenter(IAccountLoginView view, Context context) {
        super(view, context);
        mView = view;
    }

    /**
     * 用户协议勾选框默认状态（没有缓存账号时须先勾选）
     */
    public void setCheckBoxSelectState() {
        mView.setCheckBoxFirstNeedSelect();
    }

    /**
     * 账号密码登录
     */
    public void personUserLogin() {
        final String account = mView.getAccount();
        String password = mView.getPassword();
        if (isEmptyWithToast(account, "请输入账号") || isEmptyWithToast(password, "请输入密码")) {
            return;
        }
        // account is final so the anonymous listener can pass it to loginSuccess. The password is
        // sent exactly as typed, without trim.
        mAccountModel.accountLogin(account, password, new SuccessListener() {
            @Override
            public void onSuccess(String json) {
                loginSuccess(account, json);
            }
        });
    }
}
