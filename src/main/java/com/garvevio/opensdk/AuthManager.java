/*
 * Signs the user in, either from a cached login or through an external helper app reached by a
 * deep link, with a web login dialog as the fallback. login() tries the stored app info first. If
 * the email-binding state for that user is unknown, it asks the server before reporting success,
 * and may show the binding dialog instead. Otherwise it clears storage, registers a one-shot
 * AuthResultReceiver and launches the helper activity. Every result, whether from the receiver or
 * the dialog, goes through onAuthResult() and checkAppToken(), which saves the login, verifies the
 * token and finally calls mCallback. login() must run first, because it sets the callback, the
 * broadcast actions and the filter that the other methods rely on.
 */
package com.garvevio.opensdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.garvevio.opensdk.network.HttpClient;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.util.AuthApi;
import com.garvevio.opensdk.util.Checks;
import com.garvevio.opensdk.util.Logger;
import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {
    private static final String TAG = "GarveVioAuth";

    /**
     * Caller's callback, set by login() and used by every later result path, including the dialog
     * and the receiver.
     */
    private GarveVioCallback mCallback;
    private IntentFilter mResultFilter;
    private AuthResultReceiver mReceiver;
    /**
     * Action of the broadcast built by createAuthIntent(); mAuthAction is the action the receiver
     * listens for. Both are derived from SdkConfig.packageId in login().
     */
    private String mLoginAction;
    private String mAuthAction;
    private Activity currentActivity;


    public AuthManager(Activity activity) {
        currentActivity = activity;
    }

    public void login(GarveVioCallback callback, boolean fobidVisitor) {
        mCallback = callback;

        // The action strings are rebuilt on each login() so they follow the current
        // SdkConfig.packageId.
        mAuthAction = SdkConfig.packageId + ".sdk.AUTH";
        mLoginAction = SdkConfig.packageId + ".sdk.LOGIN";

        mResultFilter = new IntentFilter();
        mResultFilter.addAction(mAuthAction);

        final String appInfo = AuthStorage.getAppInfo();
        final String cacheData = AuthStorage.getCacheData();
        Logger.debug("==cache data ：" + cacheData + ",ACTION_START_LOGIN = " + mLoginAction);
        // Cleared here and set true only after checkAppToken() succeeds, so it stays false on the
        // cached-login path.
        SdkContext.loginChecked = false;
        // The cached path needs both stored strings. If either is empty, or the app info fails to
        // parse, control falls through to a full login.
        if (Checks.isNotEmpty(appInfo) && Checks.isNotEmpty(cacheData)) {
            try {
                JSONObject appInfoJson = new JSONObject(appInfo);
                final String userId = appInfoJson.getString("user_id");
                String token = appInfoJson.getString("token");
                SdkContext.getAuthInfo().setToken(token);
                SdkContext.bindedReward = appInfoJson.optInt("bindedReward");

                // A stored state of 1 means the binding check can be skipped. Any other value
                // triggers a user-info lookup first.
                int bindEmail = AuthStorage.getBindEmailState(userId);
                Logger.debug("bindEmail: " + bindEmail);

                if (bindEmail == 1) {
                    AuthApi.onLoginSuccess(userId);
                    callback.onSuccess(cacheData);
                } else {
                    // fetchUserInfo() hands back a non-empty string only when the server returns a
                    // URL the user must visit. Empty or null content, or an error, all end in a
                    // cached-login success.
                    fetchUserInfo(userId, SdkContext.getAuthInfo().getToken(), new GarveVioCallback() {
                        @Override
                        public void onSuccess(String data) {
                            if (Checks.isNotEmpty(data)) {
                                showLoginDialog(data, appInfo);
                            } else {
                                AuthApi.onLoginSuccess(userId);
                                callback.onSuccess(cacheData);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // there is a problem .ignore user didnt bind email.
                            AuthApi.onLoginSuccess(userId);
                            callback.onSuccess(cacheData);
                        }
                    });
                }

                // Returning here keeps the cached path from also clearing storage and starting the
                // external login below.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Resetting the reward and clearing storage makes sure a stale cached login cannot leak
        // into the new attempt.
        SdkContext.bindedReward = 0;

        AuthStorage.clear(currentActivity);

        String data = "qoohelper://auth?package=" + currentActivity.getPackageName() + "&sdk_version=2.0.0&forbid_visitor=" + fobidVisitor;

        Logger.debug("action url = " + data + "， packageId = " + SdkConfig.packageId);
        Intent intent = new Intent();
        intent.setAction(SdkConfig.packageId + ".action.VIEW");
        intent.setData(Uri.parse(data));

        // If no installed activity handles the VIEW action with this URI, the web login dialog is
        // shown with no prefilled data.
        if (intent.resolveActivity(currentActivity.getPackageManager()) == null) {
            //没有 GarveVio 客户端，引导登录
            Logger.debug("no GarveVio to web login");
            showLoginDialog(null, null);
        } else {
            // The receiver is registered before the broadcast and the activity start, so a result
            // sent back by the helper app is not missed.
            registerReceiver();
            currentActivity.sendBroadcast(createAuthIntent());
            currentActivity.startActivity(intent);
        }
    }

    /**
     * Replaces any existing dialog with the same tag, then shows a new AuthDialog. Its success
     * result goes through the same save-and-verify path as a broadcast result.
     */
    private void showLoginDialog(String data, String appInfo) {
        AuthDialog newFragment = AuthDialog.newInstance(data, appInfo);

        newFragment.setCallback(new GarveVioCallback() {
            @Override
            public void onError(String error) {
                mCallback.onError(error);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    SdkContext.bindedReward = json.optInt("bindedReward");
                    String token = json.optString("token");
                    String userId = json.optString("user_id");

                    String bindEmailUrl = json.optString("bindEmailUrl");
                    // An empty bindEmailUrl in the dialog result stores state 1, so later logins
                    // by this user skip the user-info lookup.
                    boolean needBindEmail = Checks.isEmpty(bindEmailUrl);
                    AuthStorage.setBindEmailState(userId, needBindEmail ? 1 : 0);

                    onAuthResult(userId, token, data);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A dialog result that is not valid JSON is reported as error 1001, carrying
                    // the raw data.
                    mCallback.onError(new ResponseThrowable(1001, data).toString());
                }

            }
        });

        FragmentManager fm = currentActivity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("GarveVioDialog");
        if (prev != null) {
            try {
                // commit() throws IllegalStateException once the activity state is saved, so the
                // removal is retried with commitAllowingStateLoss().
                ft.remove(prev).commit();
            } catch (IllegalStateException e) {
                fm.beginTransaction().remove(prev).commitAllowingStateLoss();
            }
        }
        newFragment.show(fm, "GarveVioDialog");
    }

    /**
     * Verifies the user/token pair with the server. Both outcomes broadcast the login action. On
     * error or empty data, the stored login is cleared so the next login() starts fresh.
     */
    private void checkAppToken(final String userId, final String token) {
        AuthApi.checkAppToken(currentActivity, userId, token, new GarveVioCallback() {
            @Override
            public void onError(String error) {
                Logger.error("checkAppToken error: " + error);
                currentActivity.sendBroadcast(createAuthIntent());
                mCallback.onError(error);

                AuthStorage.clear(currentActivity);
            }

            @Override
            public void onSuccess(String data) {
                Logger.debug("checkAppToken: " + data);
                SdkContext.loginChecked = true;
                currentActivity.sendBroadcast(createAuthIntent());

                if (Checks.isNotEmpty(data)) {
                    AuthApi.onLoginSuccess(userId);
                    mCallback.onSuccess(data);

                    // The token is written to the shared auth info only after the server accepts
                    // it.
                    SdkContext.getAuthInfo().setToken(token);
                } else {// 解析登录信息失败
                    mCallback.onError(new ResponseThrowable(1001, "parse data error: " + data).toString());
                    AuthStorage.clear(currentActivity);

                }

            }
        });
    }

    /**
     * Looks up the user's email binding by token and passes on a URL string, or null, to the
     * callback. A SUCCESS response with a non-empty result yields its bindEmailUrl. Any other
     * type, or an empty result, yields the top-level url. For example
     * {"data":{"type":"SUCCESS","result":{"bindEmailUrl":""}}} stores state 1 and passes "", which
     * callers treat as already bound.
     */
    private void fetchUserInfo(String userId, String token, final GarveVioCallback callback) {
        HttpClient.getInstance().getUserInfo(token, new GarveVioCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.debug("get user info by token success: " + data);
                String content = null;
                try {
                    JSONObject json = new JSONObject(data);
                    // A missing data object or a parse failure leaves content null, which callers
                    // handle as no binding needed.
                    JSONObject contentObject = json.optJSONObject("data");
                    if (contentObject != null) {
                        if ("SUCCESS".equals(contentObject.optString("type"))) {
                            JSONObject result = contentObject.optJSONObject("result");
                            if (Checks.isNotEmpty(result)) {
                                content = result.optString("bindEmailUrl");
                                if (Checks.isEmpty(content)) {
                                    Logger.debug("bound Email, save to local");
                                    AuthStorage.setBindEmailState(userId, 1);
                                }
                            } else {
                                content = contentObject.optString("url");
                            }
                        } else {
                            content = contentObject.optString("url");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.debug("had found email? " + content);
                callback.onSuccess(content);
            }

            @Override
            public void onError(String error) {
                Logger.debug("get user info by token error: " + error);
                callback.onError(error);
            }
        });
    }

    /**
     * Unregisters any earlier receiver first, so at most one AuthResultReceiver listens at a time.
     * Registration failures are swallowed.
     */
    private void registerReceiver() {
        try {
            unregisterReceiver();
            mReceiver = new AuthResultReceiver();
            currentActivity.registerReceiver(mReceiver, mResultFilter);
        } catch (Exception ignored) {
        }
    }

    private void unregisterReceiver() {
        try {
            // If unregistering throws, the catch skips the reset, so mReceiver keeps its old
            // value.
            if (mReceiver != null) {
                currentActivity.unregisterReceiver(mReceiver);
            }
            mReceiver = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the login-action broadcast, tagged with the SDK version. It needs mLoginAction, which
     * login() sets.
     */
    private Intent createAuthIntent() {
        Intent intent = new Intent(mLoginAction);
        intent.putExtra("sdk_version", "2.0.0");
        return intent;
    }

    /**
     * Persists the raw result before the server check. checkAppToken() clears it again if
     * verification fails.
     */
    private void onAuthResult(String userId, String token, String result) {
        Logger.debug("user_id = " + userId);
        AuthStorage.saveLoginResult(currentActivity, result);
        checkAppToken(userId, token);
    }

    /**
     * Receives the helper app's result broadcast exactly once: onReceive always unregisters the
     * receiver at the end, even when no callback is set.
     */
    class AuthResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A non-empty result must be JSON with user_id and token. A missing result means
            // failure, and the error extra is passed to the callback as is.
            String result = intent.getStringExtra("result");

            Logger.debug(TAG, TextUtils.isEmpty(result) ? "empty result" : "result received");
            if (mCallback != null) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String userId = json.getString("user_id");
                        String token = json.getString("token");
                        int bindEmail = AuthStorage.getBindEmailState(userId);
                        Logger.debug("bindEmail = " + bindEmail);
                        // Mirrors the cached path in login(): a known bound state goes straight to
                        // verification, otherwise fetchUserInfo() decides between the dialog and
                        // verification.
                        if (bindEmail == 1) {
                            onAuthResult(userId, token, result);
                        } else {
                            fetchUserInfo(userId, token, new GarveVioCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    if (Checks.isNotEmpty(s)) {
                                        // The login broadcast goes out before the binding dialog
                                        // is shown, the same as the completion broadcast in
                                        // checkAppToken().
                                        currentActivity.sendBroadcast(createAuthIntent());
                                        showLoginDialog(s, result);
                                    } else {
                                        onAuthResult(userId, token, result);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    onAuthResult(userId, token, result);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //解析登录信息失败
                        currentActivity.sendBroadcast(createAuthIntent());
                        // Any exception here, including missing JSON keys, is reported as error
                        // 1001 with its message.
                        mCallback.onError(new ResponseThrowable(1001, (e.getMessage())).toString());
                    }
                } else {
                    mCallback.onError(intent.getStringExtra("error"));
                }

            }
            unregisterReceiver();
        }
    }
}
