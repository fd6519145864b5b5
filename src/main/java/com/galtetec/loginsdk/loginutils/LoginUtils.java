/*
 * Wraps SignInService for the login SDK: the current user is read as a JSON string or as a guest
 * flag, the id token goes to a UserTokenInterface, and account sign-in and binding share one
 * account-picking path that reports to a DialogInterface.
 */
package com.galtetec.loginsdk.loginutils;

import android.app.Activity;

import com.galtetec.loginsdk.callback.DialogInterface;
import com.galtetec.loginsdk.callback.UserTokenInterface;

import org.json.JSONException;
import org.json.JSONObject;

import standin.signin.AccountPicker;
import standin.signin.SignInService;

/** 登录服务的入口: 当前用户、token、账号登录与绑定、退出登录。 */
public class LoginUtils {

    /** getUserToken 在无人登录时的错误。 */
    public static final String AUTHERROR = "AUTHERROR";
    private static final String TYPE_GUEST = "guest";
    private static final String TYPE_GOOGLE = "google";

    private static final LoginUtils instance = new LoginUtils();

    public static LoginUtils getInstance() {
        return instance;
    }

    /** 当前用户的 JSON {"uid","type","email"}; 无人登录时为 ""。 */
    public String getUser() {
        SignInService.User user = SignInService.getInstance().getCurrentUser();
        // A missing user and a JSON failure both return the empty string.
        if (user == null) return "";
        try {
            JSONObject object = new JSONObject();
            object.put("uid", user.getUid());
            // For example, an anonymous user with uid u1 gives {"uid":"u1","type":"guest"}; any
            // other user gets type google plus its email.
            object.put("type", user.isAnonymous() ? TYPE_GUEST : TYPE_GOOGLE);
            if (!user.isAnonymous()) object.put("email", user.getEmail());
            return object.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public boolean isGuest() {
        SignInService.User user = SignInService.getInstance().getCurrentUser();
        // False both when nobody is signed in and when the user holds a full account.
        return user != null && user.isAnonymous();
    }

    public void getUserToken(UserTokenInterface userTokenInterface) {
        String token = SignInService.getInstance().getIdToken();
        // A null token means no one is signed in and is reported as AUTHERROR; otherwise the token
        // goes to onfull.
        if (token == null) userTokenInterface.onError(AUTHERROR);
        else userTokenInterface.onfull(token);
    }

    public void firebaseSignOut() {
        SignInService.getInstance().signOut();
    }

    /** 选择账号并登录。 */
    public void accountSignIn(Activity activity, DialogInterface dialogInterface) {
        pickAccount(activity, false, dialogInterface);
    }

    /** 选择账号并与当前游客绑定。 */
    public void bindAccount(Activity activity, DialogInterface dialogInterface) {
        pickAccount(activity, true, dialogInterface);
    }

    /**
     * The user picks an account by email, and bind decides whether that account is linked to the
     * signed-in user or signed in on its own. Either way, success reports the fresh getUser() JSON
     * and failure reports only the message.
     */
    private void pickAccount(Activity activity, final boolean bind, final DialogInterface dialogInterface) {
        AccountPicker.pick(activity, new AccountPicker.Listener() {
            @Override
            public void onPicked(String email) {
                SignInService.Callback callback = new SignInService.Callback() {
                    @Override
                    public void onSuccess(SignInService.User user) {
                        dialogInterface.onfull(getUser());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        dialogInterface.onError(message);
                    }
                };
                if (bind) SignInService.getInstance().linkWithAccount(email, callback);
                else SignInService.getInstance().signInWithAccount(email, callback);
            }

            @Override
            public void onCanceled() {
                // Closing the picker is reported as an error with the text canceled, not through a
                // separate callback.
                dialogInterface.onError("canceled");
            }
        });
    }
}
