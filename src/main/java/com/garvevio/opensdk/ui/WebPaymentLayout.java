/*
 * Builds, in code, a centred transparent container that holds one RelativeLayout with a WebView, a
 * loading overlay, an error overlay with a retry button, and a "×" close label. Callers reach
 * these children through the getters. The isPayment flag set at construction decides the sizing.
 * Without it, the content is a fixed 300x458dp card (300x300dp in landscape). With it, the content
 * fills the parent, is narrowed to 360dp wide in landscape, and both overlays become 290dp strips
 * pinned to the bottom. Children are added in z-order, so the close label is drawn above
 * everything else.
 */
package com.garvevio.opensdk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevio.opensdk.util.Logger;
import com.garvevio.opensdk.util.OpenSdkUtils;

public class WebPaymentLayout extends LinearLayout {
    private Context context;
    private WebView webView;
    private LoadingView loadingView;
    private RelativeLayout loadingContainer;
    private TextView closeButton;
    private LinearLayout errorLayout;
    private TextView errorText;
    private Button retryButton;
    private RelativeLayout contentLayout;
    private boolean isPayment=false;

    public WebPaymentLayout(Context context) {
        super(context);
        initViews(context);
    }
    public WebPaymentLayout(Context context, boolean isPaymentLayout) {
        super(context);
        // Must be set before initViews, which reads it for every size decision. The one-argument
        // constructor leaves it false.
        isPayment=isPaymentLayout;
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(Color.TRANSPARENT);

        contentLayout = new RelativeLayout(context);
        Logger.debug("isPayment = "+isPayment);
        // Orientation is read only here, so the sizes reflect the orientation at construction
        // time.
        boolean isLandScape=this.context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE;
        int contentW=LayoutParams.MATCH_PARENT;
        int contentH=LayoutParams.MATCH_PARENT;
        if (!isPayment) {
            contentW=OpenSdkUtils.dpToPx(context, 300);
            contentH=OpenSdkUtils.dpToPx(context, 458);
            if(isLandScape){
                contentH = OpenSdkUtils.dpToPx(context, 300);;
            }
        }else{
            if(isLandScape){
                contentW = OpenSdkUtils.dpToPx(context, 360);;
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentW, contentH);
        contentLayout.setLayoutParams(params);

        webView = new WebView(context);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        contentLayout.addView(webView);


        // Despite the name, this 290dp value is used as the height of the loading and error
        // overlays in payment mode.
        int bottomMargin = OpenSdkUtils.dpToPx(context, 290);
        loadingContainer = new RelativeLayout(context);
        // In payment mode the overlay covers only the bottom 290dp and leaves the top of the
        // WebView visible. Otherwise it covers the whole content area.
        RelativeLayout.LayoutParams loadContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, isPayment?bottomMargin:LayoutParams.MATCH_PARENT);
        if (isPayment) {
            loadContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        loadingContainer.setLayoutParams(loadContainerParams);

        loadingView = new LoadingView(context);
        RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(OpenSdkUtils.dpToPx(context, 40), OpenSdkUtils.dpToPx(context, 40));
        loadingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingViewParams);
        loadingContainer.addView(loadingView);
        contentLayout.addView(loadingContainer);


        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        // Starts hidden. It is added after the loading overlay, so when shown it is drawn above
        // the spinner.
        errorLayout.setVisibility(View.GONE);
        errorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams erroLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, !isPayment ? LayoutParams.MATCH_PARENT : bottomMargin);
        if (isPayment) {
            erroLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        errorLayout.setLayoutParams(erroLayoutParams);

        errorText = new TextView(context);
        errorText.setTextColor(Color.WHITE);
        errorText.setTextSize(14);
        errorText.setText("Network problem. Please retry.");
        int margin = OpenSdkUtils.dpToPx(context, 16);
        LinearLayout.LayoutParams tvErrorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 135dp top margin pushes the message down inside the overlay, and the 35dp bottom
        // margin separates it from the retry button.
        tvErrorParams.setMargins(margin, OpenSdkUtils.dpToPx(context, 135), margin, OpenSdkUtils.dpToPx(context,35));
        errorText.setLayoutParams(tvErrorParams);
        errorLayout.addView(errorText);

        retryButton = new Button(context);
        // One 8dp radius is applied to all four corners of an opaque fill.
        retryButton.setBackground(OpenSdkUtils.createRoundedDrawable(0xff00C6E6, OpenSdkUtils.dpToPx(this.context, 8)));
        retryButton.setPadding(OpenSdkUtils.dpToPx(context, 26), 0, OpenSdkUtils.dpToPx(context, 26), 0);
        retryButton.setTextColor(Color.WHITE);
        retryButton.setTextSize(14);
        retryButton.setAllCaps(false);
        retryButton.setText("Retry");
        LinearLayout.LayoutParams retryButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, OpenSdkUtils.dpToPx(context, 40));
        retryButton.setLayoutParams(retryButtonParams);
        errorLayout.addView(retryButton);
        contentLayout.addView(errorLayout);


        closeButton = new TextView(context);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeParams);
        int rightMargin = OpenSdkUtils.dpToPx(context, 8);
        // The padding enlarges the touch area of the small label: 16dp on the left and bottom, 8dp
        // on the right, and none on top.
        closeButton.setPadding(margin, 0, rightMargin, margin);
        closeButton.setTextColor(Color.parseColor("#33ffffff"));
        closeButton.setTextSize(25);
        closeButton.setText("×");
        contentLayout.addView(closeButton);

        // The getters below return these live child views, so callers change this layout directly
        // through them.
        addView(contentLayout);
    }

    public RelativeLayout getRelativeLayout(){
        return contentLayout;
    }

    public View getPbBar(){
        return loadingContainer;
    }

    public Button getBtnRetry(){
        return retryButton;
    }

    public TextView getClose(){
        return closeButton;
    }

    public TextView getTvError(){
        return errorText;
    }

    public WebView getWebView(){
        return webView;
    }

    public LinearLayout getLayoutError(){
        return errorLayout;
    }
}
