/*
 * Presenter for the bind-phone page. It sends bind_phone SMS codes through the shared sendSmsCode.
 * When the server asks for a captcha, it opens the page's captcha view and then resends with that
 * view's cookie and code.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;
import android.content.Intent;

import cn.mividor.gyyxsdk.view.interfaces.IPhoneBindingInputPhoneView;

/**
 * 绑定手机：输入手机号并发送短信验证码
 */
public class GyPhoneBindingInputPhonePresenter extends GyAccountPresenter {

    private static final String SMS_TYPE = "bind_phone";
    private IPhoneBindingInputPhoneView mView;

    public GyPhoneBindingInputPhonePresenter(IPhoneBindingInputPhoneView view, Context context) {
        super(view, context);
        mView = view;
    }

    public void personSendSmsCode(String phone) {
        // A blank phone number only shows a toast, and nothing is sent.
        if (!isEmptyWithToast(phone, "请输入手机号")) {
            sendSmsCode(phone.trim(), SMS_TYPE, null, null);
        }
    }

    /**
     * 图形验证码页返回后带验证码重新发送
     */
    public void personSendSmsNumber(String phone, String cookie, String captchaCode) {
        sendSmsCode(phone.trim(), SMS_TYPE, cookie, captchaCode);
    }

    /**
     * 验证码页未完成绑定（返回）或图形验证码页关闭时回到这里：停留在本页，由用户重新输入或暂不绑定。
     * 绑定成功时验证码页已继续登录流程并返回 10000，不会到这里。
     */
    public void programActivityResult(int requestCode, int resultCode, Intent data, String requestType) {
    }

    @Override
    protected void showPictureVerificationView() {
        // Replaces the base no-op so that a needCaptcha reply opens this page's captcha view.
        mView.showPictureVerificationView();
    }
}
