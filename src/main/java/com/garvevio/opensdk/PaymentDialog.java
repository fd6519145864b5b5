/*
 * Runs a payment page in the web dialog. It first makes sure an access token is valid, then loads
 * a payment URL built from the token, product id and orientation. Callback URLs from the page are
 * decoded by UrlHelper into cancel, success or product-change events. A success starts a server
 * order check whose result goes to paymentCallback. The dismissing flag separates those
 * programmatic closes from a user close, which onDestroy reports as onCancel. Token refresh is
 * retried through verifyAuth(), with the count kept in authRetryCount.
 */
package com.garvevio.opensdk;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.util.AuthApi;
import com.garvevio.opensdk.util.Checks;
import com.garvevio.opensdk.util.Logger;
import com.garvevio.opensdk.util.OpenSdkUtils;
import com.garvevio.opensdk.util.SdkContext;

public class PaymentDialog extends BaseWebDialog {
    private static final int MAX_AUTH_RETRIES = 3;
    private static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");
    private static final int OVERLAY_COLOR = Color.parseColor("#CC000000");
    private static final String STATE_DATA_KEY = "data";
    public PaymentCallback paymentCallback;
    private String productId;

    /**
     * Static, so every PaymentDialog shares one reference. It is refreshed from SdkContext on
     * first create, on retry and before each payment URL load.
     */
    private static AuthInfo authInfo;
    private int authRetryCount;
    private boolean landscape = false;
    /**
     * Set by dismissSafely() so onDestroy does not also report a cancel after a result was
     * delivered.
     */
    private boolean dismissing;

    public static PaymentDialog newInstance() {
        return new PaymentDialog();
    }

    public void setPaymentCallback(PaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    @Override
    public boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);

        Logger.debug("url  = " + url);
        if (uri != null) {
            String transparent = uri.getQueryParameter("transparent");
            Logger.debug("transparent = " + transparent);

            // A transparent=1 query parameter makes the WebView background fully clear. Any other
            // value, or none, uses the dark overlay colour.
            webView.setBackgroundColor("1".equals(transparent) ? TRANSPARENT_COLOR : OVERLAY_COLOR);
        }

        // The canceled case and the success case when no callback is set both break out to
        // dismissSafely(). The other cases return directly.
        switch (UrlHelper.getCallbackType(uri)) {
            case "callback_type_payment_canceled":
                if (paymentCallback != null) paymentCallback.onCancel();
                break;
            case "callback_type_payment_success":
                String message = uri.getQueryParameter("message");

                // A success URL that carries a message is treated as failure code 10003. With a
                // callback set, it returns false without dismissing.
                if (!TextUtils.isEmpty(message)) {
                    ResponseThrowable throwable = new ResponseThrowable(10003, message);
                    if (paymentCallback != null) {
                        paymentCallback.onError(throwable.toString());
                        return false;
                    }
                    break;
                }

                // Brings back the loading overlay while the order is checked on the server.
                showErrorState(false);

                String orderId = uri.getQueryParameter("order_id");

                Logger.debug("purchaseID= " + orderId);

                checkOrder(orderId);
                return true;

            // Stores the new product id and reloads currentUrl. Returning false also lets the
            // WebView load the clicked URL.
            case "callback_type_payment_google":
                productId = uri.getQueryParameter("product_id");
                loadUrl(currentUrl);
                return false;
            default:
                if (!Checks.isEmpty(uri)) {
                    String path = uri.getPath();
                    Logger.debug("path = " + path);
                    // Uses plain dismiss(), so dismissing stays false and onDestroy reports
                    // onCancel.
                    if (path.contains("/payment/close")) {// 关闭页面
                        this.dismiss();
                        return true;
                    }
                }

                return false;
        }
        dismissSafely();
        return false;
    }


    /**
     * Queries the order on the server. Either result closes the dialog through dismissSafely()
     * before the callback runs, so onDestroy does not add a cancel.
     */
    public void checkOrder(String orderId) {
        AuthApi.queryOrder(new GarveVioCallback() {
            @Override
            public void onError(String error) {
                dismissSafely();
                ResponseThrowable throwable = new ResponseThrowable(error);
                showError(throwable);

                if (paymentCallback != null) paymentCallback.onError(error);
            }

            @Override
            public void onSuccess(String data) {
                dismissSafely();
                if (paymentCallback != null) paymentCallback.onComplete(data);
            }
        }, orderId);

    }

    /**
     * Marks the close as programmatic even if the dialog is not visible. Exceptions from dismiss()
     * are swallowed.
     */
    public void dismissSafely() {
        dismissing = true;
        try {
            if (isVisible()) {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadUrl(String url) {
        Logger.debug("url: " + url);
        webView.loadUrl(url);
    }

    /**
     * Runs only when a user id is known. On success, the URL is loaded only while attached to an
     * activity. On failure, the token is cleared and showError() decides whether to retry.
     */
    protected void refreshAuth() {
        Logger.debug("UserId = " + (authInfo != null ? authInfo.getUserId() : null));
        if (authInfo != null && authInfo.getUserId() != null) {
            AuthApi.refreshToken(new GarveVioCallback() {
                @Override
                public void onError(String error) {
                    if (authInfo != null) {
                        authInfo.setAccessToken(null);
                    }
                    showError(new ResponseThrowable(error));
                }

                @Override
                public void onSuccess(String data) {
                    if (getActivity() != null) {
                        loadAuthUrl();
                    }
                }
            });
        }
    }

    /**
     * Shows the server message in the error layout. For code 8001 it hides the error again and
     * re-enters verifyAuth(), which is how refresh retries repeat.
     */
    private void showError(ResponseThrowable throwable) {
        try {
            if (getActivity() != null) {
                errorMessage = throwable.message;
                errorText.setText(errorMessage);
                showErrorState(true);

                // 8001: clear the access token and verify the login again
                if (throwable.code == 8001) {
                    authInfo.setAccessToken(null);
                    showErrorState(false);
                    verifyAuth();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Orientation is read once here and then tracked by onConfigurationChanged, and it is
        // passed into the payment URL.
        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // After re-creation, the saved URL is reloaded directly and authorization is not checked
        // again.
        if (savedInstanceState != null) {
            currentUrl = savedInstanceState.getString(STATE_DATA_KEY);
            loadUrl(currentUrl);
        } else {
            authInfo = SdkContext.getAuthInfo();
            this.verifyAuth();
        }

        retryButton.setOnClickListener(this::onRetryClick);

        if (getDialog() != null) {
            getDialog().setOnKeyListener(this::onBackKey);
        }

        dismissing = false;

        applyOrientation(landscape);
        // The base class shows the close button, and this dialog hides it again, so closing relies
        // on the back key or page URLs.
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Back steps through WebView history when allowed. Returning false leaves the key to the
     * dialog's default handling.
     */
    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBackInWebView()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the page and also starts either a token refresh or a fresh payment-URL load,
     * depending on the current token.
     */
    private void onRetryClick(View v) {
        webView.reload();
        authInfo = SdkContext.getAuthInfo();
        if (!authInfo.isValid()) {
            this.refreshAuth();
        } else {
            loadAuthUrl();
        }

        showErrorState(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("devtag onConfigurationChanged： " + newConfig.orientation);
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientation(landscape);
    }

    /**
     * In landscape, the overlays get a corner drawable with the first two radii set to 8dp and the
     * last two set to zero. In portrait they are plain rectangles of the overlay colour.
     */
    private void applyOrientation(boolean isLandscape) {
        if (isLandscape) {
            Logger.debug("ORIENTATION_LANDSCAPE");
            int radius = OpenSdkUtils.dpToPx(context, 8);
            progressBar.setBackground(OpenSdkUtils.createCornerDrawable(OVERLAY_COLOR, radius, radius, 0, 0));
            errorLayout.setBackground(OpenSdkUtils.createCornerDrawable(OVERLAY_COLOR, radius, radius, 0, 0));
        } else {
            Logger.debug("ORIENTATION_PORTRAIT");
            progressBar.setBackgroundColor(OVERLAY_COLOR);
            errorLayout.setBackgroundColor(OVERLAY_COLOR);
        }
    }

    /**
     * With an invalid token, it refreshes at most MAX_AUTH_RETRIES times in a row. For example,
     * three refreshes that each fail with 8001 raise the count to 3, and the fourth call shows the
     * Unauthorized error and resets the count to 0.
     */
    private void verifyAuth() {
        Logger.debug("isValid = " + authInfo.isValid() + ", trAuth = " + authRetryCount + ", productId = " + productId);
        if (!authInfo.isValid()) {
            if (authRetryCount < MAX_AUTH_RETRIES) {
                authRetryCount++;
                refreshAuth();
            } else {
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "Unauthorized";
                }

                errorText.setText(errorMessage);
                showErrorState(true);

                authRetryCount = 0;
            }
        } else {

            loadAuthUrl();
        }
    }

    /**
     * Returns false when there is no WebView or URL, or when the URL contains "client?". Back then
     * falls through to the dialog.
     */
    private boolean canGoBackInWebView() {
        return !(webView == null || webView.getUrl() == null || webView.getUrl().contains("client?")) &&
                webView.canGoBack();
    }

    /**
     * Rebuilds currentUrl from the latest shared auth info, so a refreshed token is used.
     */
    private void loadAuthUrl() {
        authInfo = SdkContext.getAuthInfo();
        currentUrl = UrlHelper.buildPaymentUrl(authInfo.getAccessToken(), productId, landscape);
        loadUrl(currentUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentView = true;
    }

    /**
     * The WebView is blanked before being destroyed. A callback is told onCancel only when no
     * result closed the dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("??mPaymentCallback = " + paymentCallback);

        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
        }

        if (paymentCallback != null && !dismissing) {
            paymentCallback.onCancel();
        }
        dismissing = false;
    }

    /**
     * Starts a refresh on return to the foreground if the shared token has become invalid. The
     * retry counter is not affected.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("mAuthInfo.isValid() = " + (authInfo != null ? authInfo.isValid() : null));


        if (authInfo != null && !authInfo.isValid()) {
            this.refreshAuth();
        }
    }

    /**
     * Saves currentUrl so onActivityCreated can reload the same page after re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DATA_KEY, currentUrl);
    }
}
