package com.galtetec.loginsdk.callback;

/** 登录对话框的结果: onfull 带用户 JSON, onError 带错误信息。 */
public interface DialogInterface {
    void onfull(String data);

    void onError(String data);
}
