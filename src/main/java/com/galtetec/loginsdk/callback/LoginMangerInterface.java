package com.galtetec.loginsdk.callback;

/** 游客登录的结果: onfull 带用户 JSON, onError 带错误码和信息。 */
public interface LoginMangerInterface {
    void onfull(String data);

    void onError(int code, String data);
}
