package cn.mividor.gyyxsdk.view.interfaces;

/**
 * Views that send an SMS code; the presenter reports a successful send here.
 */
public interface ISendSmsCodeFunctionView extends IGyBaseView {
    //短信发送成功
    void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask);
}
