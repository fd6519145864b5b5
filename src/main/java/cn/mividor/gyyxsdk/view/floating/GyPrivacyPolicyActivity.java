/*
 * Privacy-consent screen that must be answered before the SDK's initialisation continues. It shows
 * a terms notice whose HTML links are turned into clickable spans that open
 * GyAgreeContentActivity, followed by any extra text passed in the launching intent. Agreeing
 * records a statistics point, stores ACCEPT_TERMS as "close", reports completion to the init
 * listener and closes the screen. Disagreeing stores "open", reports cancellation and ends the
 * whole app process. The back key is consumed, so only the two buttons leave the screen.
 */
package cn.mividor.gyyxsdk.view.floating;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.activity.GyAgreeContentActivity;
import cn.mividor.gyyxsdk.view.activity.GyBaseActivity;

/**
 * 隐私政策
 */
public class GyPrivacyPolicyActivity extends GyBaseActivity {
    private Button btnAgree;
    private Button btnDisagree;
    private TextView tvContent;
    private BasePresenter basePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is used here only to send the agree and disagree statistics points.
        basePresenter = new BasePresenter(this);
        if (GameParamManager.isScreenOrientation()) {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_privacy_policy"));
        }else {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_protrait_privacy_policy"));
        }

        initView();
        initEvent();
    }

    private void initView() {
        btnAgree = findViewById(RHelper.getIdResIDByName(this, "btn_privacy_agree"));
        btnDisagree = findViewById(RHelper.getIdResIDByName(this, "btn_privacy_disagree"));
        tvContent = findViewById(RHelper.getIdResIDByName(this, "tv_content"));
        // The anchors in this HTML become URLSpans, and getClickableHtml gives each one an in-app
        // click handler.
        tvContent.setText(getClickableHtml("请您在使用本游戏前充分阅读"
                +"<br/>"+"<a href= \"http://account.terms.example/accept/terms/route/v3?terms=privacy\">《服务条款》</a>"
                +"<a href= \"http://account.terms.example/accept/terms/route/v3?terms=service\">《隐私协议》</a>"
                + "各条款，了解我们对您个人信息的处理规则及申请权限的目的。点击“同意”按钮代表您已同意前述协议及本指引"));
        // LinkMovementMethod is what delivers taps on the text to the clickable spans; without it
        // the links would not respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void initEvent() {
        String acceptTermsContent = getIntent().getStringExtra("acceptTermsContent");
        // Extra text from the intent follows a blank line; a null or empty extra adds nothing.
        if(!TextUtils.isEmpty(acceptTermsContent)){
            tvContent.append("\n \n");
            tvContent.append(acceptTermsContent);
        }
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basePresenter.sendPoint(StatisticsModel.PointType.AGREE_USER_PRIVACY);
                InitDataModel initDataModel = new InitDataModel(GyPrivacyPolicyActivity.this);
                // Agreeing stores "close" under ACCEPT_TERMS, while disagreeing stores "open".
                initDataModel.saveSystemData(SharepreferenceEnum.ACCEPT_TERMS,"close");
                // onComplete(null) lets the SDK caller's initialisation continue once consent is
                // given.
                ListenerManager.getInitListener().onComplete(null);
                finish();
            }
        });

        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basePresenter.sendPoint(StatisticsModel.PointType.DISAGREE_USER_PRIVACY);
                InitDataModel initDataModel = new InitDataModel(GyPrivacyPolicyActivity.this);
                initDataModel.saveSystemData(SharepreferenceEnum.ACCEPT_TERMS,"open");

                ListenerManager.getInitListener().onCancel();
                // finishAffinity closes this task's activities, then System.exit(0) ends the
                // process, so nothing after this line runs.
                finishAffinity();
                System.exit(0);
            }
        });
    }

    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // Every URLSpan produced by Html.fromHtml across the whole text is collected and handled
        // one by one.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    /**
     * Adds a ClickableSpan over exactly the same start, end and flags as the given URLSpan, so the
     * styled and clickable range matches the anchor text.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,final  URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                String url = urlSpan.getURL();
                Intent intent=new Intent(GyPrivacyPolicyActivity.this,GyAgreeContentActivity.class);
                // A URL containing "service" adds service_terms_type=user_privacy_protocol to the
                // intent. Any other URL opens GyAgreeContentActivity with no extra.
                if (!TextUtils.isEmpty(url)&&url.contains("service")){
                    intent.putExtra("service_terms_type","user_privacy_protocol");
                }
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                // The link colour is read from a colour resource as a string and parsed;
                // underlining is turned off for these links.
                ds.setColor(Color.parseColor(GyPrivacyPolicyActivity.this.getResources().
                        getString(R.color.gyyx_dialog_btn_background)));

                ds.setUnderlineText(false);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Returning true for the back key consumes it, so the user cannot dismiss the screen
       // without choosing agree or disagree.
       if (event.getKeyCode()== KeyEvent.KEYCODE_BACK){
           return true;
       }
        return super.onKeyDown(keyCode, event);
    }
}
