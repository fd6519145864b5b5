/*
 * Each method posts one request through HttpClient, and most hand the answer to the caller's
 * callback unchanged. refreshToken and checkAppToken first read the answer and update SDK state:
 * refreshToken stores the new access token in SdkContext's AuthInfo, and checkAppToken stores the
 * checked login data in AuthStorage before passing them on. onLoginSuccess needs an AuthInfo in
 * SdkContext.
 */
package com.garvevio.opensdk.util;

import android.app.Activity;

import com.garvevio.opensdk.AuthStorage;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.network.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import static com.garvevio.opensdk.network.HttpClient.params;

/** Login, token and order calls on the server. */
public class AuthApi {

    /** Links the game's account id to the logged-in user. */
    public static void bindUserId(String userId) {
        // The result is only logged; the caller gets no answer.
        HttpClient.getInstance().post("/user/bind", params("game_user_id", userId), new GarveVioCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("bindUserId: " + result);
            }

            @Override
            public void onError(String error) {
                Logger.error("bindUserId error: " + error);
            }
        });
    }

    public static void getOrderInfo(GarveVioCallback callback, String orderId) {
        HttpClient.getInstance().post("/order/info", params("order_id", orderId), callback);
    }

    /** Succeeds only for a paid order. */
    public static void queryOrder(GarveVioCallback callback, String orderId) {
        HttpClient.getInstance().post("/order/query", params("order_id", orderId), callback);
    }

    /** Gets a new access token for the logged-in user. */
    public static void refreshToken(final GarveVioCallback callback) {
        HttpClient.getInstance().post("/auth/refresh", params(), new GarveVioCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // For example, {"code":200,"data":{"access_token":"abc"}} stores abc; a
                    // missing data object or access_token throws and becomes an onError with code
                    // 1001.
                    String accessToken = new JSONObject(result).getJSONObject("data").getString("access_token");
                    // With no AuthInfo the token isn't stored, but the caller still gets onSuccess
                    // with the full answer.
                    if (SdkContext.getAuthInfo() != null) {
                        SdkContext.getAuthInfo().setAccessToken(accessToken);
                    }
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    // The access token stays as it was when parsing fails.
                    callback.onError(new ResponseThrowable(1001, "parse data error: " + result).toString());
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    public static void onLoginSuccess(String userId) {
        // Assumes SdkContext already holds an AuthInfo.
        SdkContext.getAuthInfo().setUserId(userId);
    }

    /**
     * Checks the login token on the server; its login data are stored as the cache a later login
     * hands to the game, and handed on (null when the answer holds none).
     */
    public static void checkAppToken(final Activity activity, String userId, String token,
                                     final GarveVioCallback callback) {
        // The user id and token given here override the ones stored in AuthInfo.
        HttpClient.getInstance().post("/auth/check", params("user_id", userId, "token", token),
                new GarveVioCallback() {
                    @Override
                    public void onSuccess(String result) {
                        String data = null;
                        try {
                            // A missing data object gives null, and so does a body that isn't
                            // JSON, after it is logged.
                            JSONObject json = new JSONObject(result).optJSONObject("data");
                            data = json == null ? null : json.toString();
                        } catch (JSONException e) {
                            Logger.error("checkAppToken: " + result);
                        }
                        if (data != null) {
                            // Only non-null data replace the stored cache, so an answer without
                            // data keeps the previous one.
                            AuthStorage.saveCacheData(activity, data);
                        }
                        // onSuccess is called even with null, so the callback receives null
                        // whenever the answer holds no data.
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }
                });
    }
}
