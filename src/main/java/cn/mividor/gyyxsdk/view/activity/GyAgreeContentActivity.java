/*
 * Loads the privacy or service terms page into a JavaScript-enabled WebView, using a URL signed
 * over the app id, terms kind, timestamp and type string.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.utils.MD5;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.widget.FloatCustToolbar;

/**
 * 功能描述：协议内容页面
 */
public class GyAgreeContentActivity extends GyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_agree_content"));
        initTitle();
        WebView web = findViewById(RHelper.getIdResIDByName(this, "wv_agree_content"));
        web.getSettings().setJavaScriptEnabled(true);
        // The value user_privacy_protocol selects the privacy terms; any other value, including a
        // missing extra, shows the service terms.
        String extra = getIntent().getStringExtra("service_terms_type");
        String type = getString(R.string.type);
        // 签名与链接共用同一时间戳
        long timestamp = System.currentTimeMillis() / 1000;
        // Both signatures are computed with the app key over the route path and the parameters in
        // the order appId, terms, timestamp, type; only the one for the chosen terms is used.
        String privacySign = MD5.sign("/accept/terms/route/v3?appId=" + GameParamManager.getAppId() + "&terms=privacy&timestamp=" + timestamp + "&type=" + type, GameParamManager.getAppKey(), "UTF-8");
        String serviceSign = MD5.sign("/accept/terms/route/v3?appId=" + GameParamManager.getAppId() + "&terms=service&timestamp=" + timestamp + "&type=" + type, GameParamManager.getAppKey(), "UTF-8");
        if ("user_privacy_protocol".equals(extra)) {
            // The query carries sign between timestamp and type, while the signed text holds the
            // same parameters without sign.
            web.loadUrl(getString(R.string.flypig_privacy_policy) + "appId=" + GameParamManager.getAppId() + "&terms=privacy&timestamp=" + timestamp + "&sign=" + privacySign + "&type=" + type);
        } else {
            web.loadUrl(getString(R.string.flypig_privacy_policy) + "appId=" + GameParamManager.getAppId() + "&terms=service&timestamp=" + timestamp + "&sign=" + serviceSign + "&type=" + type);
        }
    }

    private void initTitle() {
        FloatCustToolbar jumpUrlTitle = findViewById(RHelper.getIdResIDByName(this, "usercenter_toolbar"));
        jumpUrlTitle.setTitleText(RHelper.getStringResNameByName(this, "gy_agree_float_title_text"));
        jumpUrlTitle.setOnLeftImageClickListener(new FloatCustToolbar.OnLeftImageClickListener() {
            @Override
            public void onImageClick(View v) {
                viewFinish();
            }
        });
    }

}
