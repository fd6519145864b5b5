/*
 * Presenter for account registration. It checks the agreement box, the account and the password in
 * that order and stops at the first failure. It then registers with trimmed values and treats a
 * success as a login through loginSuccess.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;

import cn.mividor.gyyxsdk.view.interfaces.IAccountRegisterView;

/**
 * 账号注册
 */
public class GyAccountRegisterPresenter extends GyAccountPresenter {

    private IAccountRegisterView mView;

    public GyAccountRegisterPresenter(IAccountRegisterView view, Context context) {
        super(view, context);
        mView = view;
    }

    /**
     * 用户协议勾选框默认状态（没有缓存账号时须先勾选）
     */
    public void setCheckBoxSelectState() {
        mView.setCheckBoxNeedFirstSelect();
    }

    /**
     * 注册账号，成功后按登录结果处理
     */
    public void personAccountRegister(String account, String password) {
        // The agreement check runs first, so when it is unchecked only the agreement toast
        // appears, even if both fields are empty.
        if (!checkAgreement(mView.getIsAgreeContent())
                || isEmptyWithToast(account, "请输入账号") || isEmptyWithToast(password, "请输入密码")) {
            return;
        }
        final String registerAccount = account.trim();
        mAccountModel.accountRegister(registerAccount, password.trim(), new SuccessListener() {
            @Override
            public void onSuccess(String json) {
                loginSuccess(registerAccount, json);
            }
        });
    }
}
