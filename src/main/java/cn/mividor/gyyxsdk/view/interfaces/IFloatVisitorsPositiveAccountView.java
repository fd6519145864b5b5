/*
 * View contract extending IGyBaseView that a presenter uses to drive checkbox selection, the
 * unopened real-name case, identity-check launch and the phone-upgrade option's visibility.
 */
package cn.mividor.gyyxsdk.view.interfaces;

public interface IFloatVisitorsPositiveAccountView extends IGyBaseView {
    //强制选中账号节点
    void setCheckBoxNeedFirstSelect();

    //案件不选中账号节点
    void setCheckBoxUnCheck();

    void unOpenRealName();

    void showIdentityCheckActivity(String loginType, String realNameCode, String requestType);

    void showAccountUpgradeByPhoneVisible();

    void showAccountUpgradeByPhoneGone();

}
