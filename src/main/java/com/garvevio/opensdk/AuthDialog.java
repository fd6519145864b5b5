/*
 * Shows a web page in the dialog and watches the URLs it loads for the /auth/callback path. The
 * page is the URL passed as data or, without one, the server's /auth/login with the app id and
 * device id from SdkContext. The finished flag keeps the callback to at most one answer: handleUrl
 * sets it before reporting, so the dismiss that follows adds nothing, while a dismiss without a
 * callback URL reports once by itself.
 */
package com.garvevio.opensdk;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.util.Logger;
import com.garvevio.opensdk.util.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web login page, or the bind-email page when data holds its URL. Both end on the server's
 * /auth/callback URL, whose user_id, token, bindedReward and bindEmailUrl go to onSuccess as JSON.
 * Closed before that, the bind page goes on with appInfo and the login page reports an error.
 */
public class AuthDialog extends BaseWebDialog {
    private static final String ARG_DATA = "data";
    private static final String ARG_APP_INFO = "appInfo";

    private GarveVioCallback callback;
    /**
     * Set once a result has been reported.
     */
    private boolean finished;

    public static AuthDialog newInstance(String data, String appInfo) {
        AuthDialog dialog = new AuthDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        args.putString(ARG_APP_INFO, appInfo);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(GarveVioCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // currentUrl and webView come from BaseWebDialog.
        currentUrl = getArguments().getString(ARG_DATA);
        if (currentUrl == null) {
            AuthInfo info = SdkContext.getAuthInfo();
            currentUrl = Uri.parse(SdkContext.getSettings().getServerUrl() + "/auth/login").buildUpon()
                    .appendQueryParameter("app_id", info.getAppId())
                    .appendQueryParameter("device_id", info.getDeviceId())
                    .build().toString();
        }
        Logger.debug("auth url = " + currentUrl);
        webView.loadUrl(currentUrl);
    }

    @Override
    public boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        // Any other path returns false and is left to the caller.
        if (!"/auth/callback".equals(uri.getPath())) {
            return false;
        }
        // Set before onSuccess and dismiss(), so onDismiss sees the result as already reported and
        // stays silent.
        finished = true;
        try {
            // A missing bindedReward becomes 0 and "5" becomes 5; a value such as "abc" throws
            // NumberFormatException, which turns the whole result into an onError with code 1001
            // and the full URL.
            String reward = uri.getQueryParameter("bindedReward");
            callback.onSuccess(new JSONObject()
                    .put("user_id", uri.getQueryParameter("user_id"))
                    .put("token", uri.getQueryParameter("token"))
                    .put("bindedReward", reward == null ? 0 : Integer.parseInt(reward))
                    .put("bindEmailUrl", uri.getQueryParameter("bindEmailUrl"))
                    .toString());
        } catch (JSONException | NumberFormatException e) {
            callback.onError(new ResponseThrowable(1001, url).toString());
        }
        dismiss();
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without a callback nothing is reported and finished stays false.
        if (!finished && callback != null) {
            finished = true;
            String appInfo = getArguments().getString(ARG_APP_INFO);
            if (appInfo != null) {
                callback.onSuccess(appInfo);
            } else {
                callback.onError(new ResponseThrowable(-1, "login canceled").toString());
            }
        }
    }
}
