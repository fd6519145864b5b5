/*
 * Login screen contract: account, password and agreement checkbox state, plus ways to uncheck it.
 */
package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 账号登录页面
 */
public interface IAccountLoginView extends ISendSmsCodeFunctionView {
    String getAccount();

    String getPassword();

    //是否勾选了用户协议
    boolean getIsAgreeContent();

    //没有登录过的账号时取消勾选
    void setCheckBoxFirstNeedSelect();

    //取消勾选
    void setCheckBoxUnCheck();
}
