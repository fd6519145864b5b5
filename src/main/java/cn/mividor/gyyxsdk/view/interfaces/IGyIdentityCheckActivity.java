/*
 * Identity check screen: supplies name, ID number and flow context, and receives the next step on
 * success.
 */
package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 实名认证页面
 */
public interface IGyIdentityCheckActivity extends IGyBaseView {
    String getUserName();

    String getIdCardNumber();

    //认证成功后的跳转，returnData 为接口返回的数据，result 为登录类型
    void showNextView(String returnData, String result);

    String getRequestType();

    String getLoginType();

    String getRealNameCode();
}
