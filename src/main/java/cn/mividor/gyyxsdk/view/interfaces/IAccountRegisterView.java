package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 账号注册页面
 */
public interface IAccountRegisterView extends IGyBaseView {
    //是否勾选了用户协议
    boolean getIsAgreeContent();

    //没有登录过的账号时取消勾选
    void setCheckBoxNeedFirstSelect();

    //取消勾选
    void setCheckBoxUnCheck();
}
