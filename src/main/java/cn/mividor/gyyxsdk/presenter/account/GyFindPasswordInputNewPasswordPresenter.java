/*
 * Presenter for password recovery. It sends a find_password SMS code through the shared
 * sendSmsCode and resends it with a captcha when the server asks for one. It resets the password
 * with the trimmed account, code and new password, and on success shows a toast and closes the
 * page.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;

import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.view.interfaces.IFindPasswordNewPasswordView;

/**
 * 找回密码：短信验证码 + 新密码
 */
public class GyFindPasswordInputNewPasswordPresenter extends GyAccountPresenter {

    private static final String SMS_TYPE = "find_password";
    private IFindPasswordNewPasswordView mView;

    public GyFindPasswordInputNewPasswordPresenter(IFindPasswordNewPasswordView view, Context context) {
        super(view, context);
        mView = view;
    }

    public void personSendSmsCode(String account) {
        if (!isEmptyWithToast(account, "请输入账号或手机号")) {
            sendSmsCode(account.trim(), SMS_TYPE, null, null);
        }
    }

    /**
     * 图形验证码页返回后带验证码重新发送
     */
    public void personSendSmsNumber(String account, String cookie, String captchaCode) {
        // Unlike personSendSmsCode, this method trims the account without first checking it for
        // blank input.
        sendSmsCode(account.trim(), SMS_TYPE, cookie, captchaCode);
    }

    public void updatePassword(String account, String smsCode, String newPassword, boolean agreeChecked) {
        if (!checkAgreement(agreeChecked) || isEmptyWithToast(account, "请输入账号或手机号")
                || isEmptyWithToast(smsCode, "请输入验证码") || isEmptyWithToast(newPassword, "请输入新密码")) {
            return;
        }
        mAccountModel.resetPassword(account.trim(), smsCode.trim(), newPassword.trim(), new SuccessListener() {
            @Override
            public void onSuccess(String json) {
                UIThreadUtil.showToast(mContext, "密码修改成功，请重新登录");
                mBaseView.viewFinish();
            }
        });
    }

    /**
     * Replaces the base no-op so that a needCaptcha reply opens this page's captcha view.
     */
    @Override
    protected void showPictureVerificationView() {
        mView.showPictureVerificationView();
    }
}
