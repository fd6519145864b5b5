package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 找回密码页面
 */
public interface IFindPasswordNewPasswordView extends ISendSmsCodeFunctionView {
    //打开图形验证码页面
    void showPictureVerificationView();
}
