/*
 * View contract extending ISendSmsCodeFunctionView that a presenter uses to drive checkbox
 * selection, the account-upgrade option's visibility, the unopened real-name case, identity-check
 * launch and a picture verification view.
 */
package cn.mividor.gyyxsdk.view.interfaces;

public interface IFloatVisitorsPositivePhoneView extends ISendSmsCodeFunctionView {
    //强制选中手机节点
    void setCheckBoxNeedFirstSelect();
    //样式设置，取消选中
    void setCheckBoxUnCheck();

    void setByAccountUpgradeVisible();

    void setByAccountUpgradeGone();

    //未开通实名认证
    void unOpenRealName();


    void showIdentityCheckActivity(String loginType, String realNameCode, String requestType);

    void showPictureVerificationView();
}
