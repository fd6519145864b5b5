/*
 * Signs in anonymously through SignInService and reports the result through a
 * LoginMangerInterface.
 */
package com.galtetec.loginsdk.loginutils;

import com.galtetec.loginsdk.callback.LoginMangerInterface;

import standin.signin.SignInService;

/** 游客登录: 已登录的游客沿用, 否则新建游客。 */
public class LoginManger {

    private static final LoginManger instance = new LoginManger();

    public static LoginManger getInstance() {
        return instance;
    }

    public void guestLoginExcuse(final LoginMangerInterface loginMangerInterface) {
        SignInService.getInstance().signInAnonymously(new SignInService.Callback() {
            @Override
            public void onSuccess(SignInService.User user) {
                // The User object is not passed on; the caller gets the current user as the JSON
                // string from LoginUtils.getUser().
                loginMangerInterface.onfull(LoginUtils.getInstance().getUser());
            }

            @Override
            public void onFailure(int code, String message) {
                loginMangerInterface.onError(code, message);
            }
        });
    }
}
