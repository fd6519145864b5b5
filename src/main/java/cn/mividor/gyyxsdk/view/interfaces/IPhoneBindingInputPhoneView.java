package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 绑定手机号：输入手机号页面
 */
public interface IPhoneBindingInputPhoneView extends ISendSmsCodeFunctionView {
    //打开图形验证码页面
    void showPictureVerificationView();
}
