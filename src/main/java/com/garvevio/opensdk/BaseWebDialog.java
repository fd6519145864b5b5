/*
 * Provides a full-screen, translucent dialog that hosts a WebView built by WebPaymentLayout, and
 * leaves URL handling to subclasses through handleUrl(). Views are created in onCreateView and
 * configured in onActivityCreated. BaseWebViewClient then toggles between the progress overlay,
 * the error layout and the page. The one-shot errorMessage field lets a caller set a message that
 * the next error display shows and then clears. Links are routed by scheme and path: policy pages
 * open in a custom tab, other http links go to handleUrl(), and any other scheme goes to an app
 * chooser.
 */
package com.garvevio.opensdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevio.opensdk.ui.WebPaymentLayout;
import com.garvevio.opensdk.util.Logger;
import com.garvevio.opensdk.util.OpenSdkUtils;

public abstract class BaseWebDialog extends DialogFragment {
    public static final String TAG = "g";
    public WebView webView;
    public RelativeLayout rootLayout;
    public Context context;
    public String currentUrl;
    public TextView closeButton;
    public View progressBar;
    public View errorLayout;
    public Button retryButton;
    public TextView errorText;
    public boolean paymentView = false;
    public static final String USER_AGENT_SUFFIX = " ;GarveVioOpenSDK/";
    public Activity activity;
    public String errorMessage;
    public static final String HTML_CONTENT_TYPE = "text/html; charset=UTF-8";

    /**
     * Returning true tells the WebView the URL was consumed. Returning false lets the WebView load
     * it.
     */
    public abstract boolean handleUrl(String url);

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Runs after onCreateView, so webView and the overlay views already exist here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends the SDK suffix and version to the default user agent so pages can identify this
        // SDK.
        settings.setUserAgentString(appendUserAgent(settings.getUserAgentString()));
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new BaseWebViewClient());
        webView.setWebChromeClient(new JsChromeClient());
        webView.setBackgroundColor(Color.parseColor("#00000000"));

        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
        // The page starts hidden behind the progress overlay until onPageFinished reveals it.
        showErrorState(false);
    }

    public String appendUserAgent(String userAgent) {
        return userAgent + USER_AGENT_SUFFIX + "2.0.0";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        activity = getActivity();
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebPaymentLayout layout = new WebPaymentLayout(context, paymentView);
        rootLayout = layout.getRelativeLayout();
        webView = layout.getWebView();
        progressBar = layout.getPbBar();
        errorLayout = layout.getLayoutError();
        retryButton = layout.getBtnRetry();
        errorText = layout.getTvError();
        closeButton = layout.getClose();
        Logger.debug("isPaymentView = " + paymentView);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this::onCloseClick);
        return layout;
    }

    /**
     * pageFailed carries an error from the error callbacks to onPageFinished, which decides
     * whether to show the page or the error layout.
     */
    private class BaseWebViewClient extends WebViewClient {

        boolean pageFailed;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if (pageFailed) {
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            // Reset after each finished page, so an error affects only the load in which it
            // occurred.
            pageFailed = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Payment dialogs keep their current overlay state when a new page starts. Other
            // dialogs go back to the loading state.
            if (!paymentView) {
                showErrorState(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            pageFailed = true;
            showNetworkError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            pageFailed = true;
            // Cancelling stops the load on any certificate error, and the preset message replaces
            // the default network text for this one display.
            handler.cancel();
            errorMessage = "Ssl error";
            showNetworkError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                Uri uri = Uri.parse(url);

                // Any URL starting with "http" takes this branch. Paths containing /terms or
                // /privacy open in a custom tab, and all others are passed to the subclass.
                if (url.startsWith("http") || url.startsWith("https")) {
                    String path = uri.getPath();
                    Logger.debug("path = " + path);

                    if (!(path.contains("/terms") || path.contains("/privacy"))) {
                        return handleUrl(url);
                    } else {
                        OpenSdkUtils.openCustomTab(activity, url);
                        return true;
                    }
                } else {
                    // Non-http schemes are handed to the system chooser and never loaded in the
                    // WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                    Intent chooser = Intent.createChooser(intent, "");
                    startActivity(chooser);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(TAG, "url:" + url);
            }


            // Reached only when routing throws, for example on a null path or when no activity can
            // start. The WebView then gets its default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Shows the error layout when true and the progress overlay when false. In both cases the
     * WebView is hidden until a page finishes.
     */
    public void showErrorState(boolean isError) {
        if (isError) {
            showNetworkError();
            progressBar.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows errorMessage, or a default network message when it is empty, then clears it so a stale
     * message is not reused.
     */
    private void showNetworkError() {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "Network problem. Please retry.";
        }
        errorText.setText(errorMessage);
        errorMessage = null;
    }


    private class JsChromeClient extends WebChromeClient {

        public JsChromeClient() {
            super();

        }

        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

        }

        /**
         * The alert text is shown as a toast and confirmed at once, so the page's script continues
         * without a native dialog.
         */
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            OpenSdkUtils.showToast(context, message);
            result.confirm();
            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Commits with state loss allowed, so showing the dialog after the activity saved its state
     * does not throw.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

}
