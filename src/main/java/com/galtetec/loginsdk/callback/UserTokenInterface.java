package com.galtetec.loginsdk.callback;

/** 当前用户的 token; 无人登录时 onError 带 LoginUtils.AUTHERROR。 */
public interface UserTokenInterface {
    void onfull(String token);

    void onError(String data);
}
