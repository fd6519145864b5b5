package cn.mividor.gyyxsdk.view.interfaces;

/**
 * Base view contract of the presenters; GyBaseActivity already has these public methods.
 */
public interface IGyBaseView {
    //关闭页面
    void viewFinish();

    //提示信息
    void showToastMsg(String msg);

    //跳转到绑定手机号页面
    void showBindingPhoneView(String bindingPhoneTypeFlag, String canTurnNextViewStateFlag);
}
