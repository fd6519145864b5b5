/*
 * Lets a visitor (guest) account be upgraded to a phone-bound account using a phone number, an SMS
 * code and a password, with the presenter doing validation and network calls. The presenter calls
 * back into this view to start the SMS countdown, ask for a picture captcha, open the identity
 * check, or submit straight away when real-name checking is not needed. Captcha and identity-check
 * results return through onActivityResult. They are fed back to the presenter or decide whether
 * the upgrade is submitted. loginType, realNameCode and requestType are cached from the
 * presenter's identity-check callback and reused on later confirm clicks.
 */
package cn.mividor.gyyxsdk.view.floating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.presenter.floating.GyFloatVisitorPositivePhonePresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.activity.GyBaseActivity;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.activity.GyPictureVerificationActivity;
import cn.mividor.gyyxsdk.view.interfaces.IFloatVisitorsPositivePhoneView;
import cn.mividor.gyyxsdk.view.widget.FloatCustToolbar;
import cn.mividor.gyyxsdk.view.widget.GyCommonUserProtocolLayout;
import cn.mividor.gyyxsdk.view.widget.TimeButton;

import java.util.List;

/**
 * 功能描述：游客转正 手机号
 */

public class GyFloatVisitorsPositivePhoneActivity extends GyBaseActivity implements IFloatVisitorsPositivePhoneView {
    /**
     * loginType, realNameCode and requestType stay null until showIdentityCheckActivity runs, so
     * the first confirm click always goes through presenter.visitorRealNameCheck because
     * "2".equals(null) is false.
     */
    private String loginType;
    private String realNameCode;
    private String requestType;
    private EditText etPositivePassword;
    private EditText etPositivePhoneNumber;
    private EditText etPositiveVerCode;
    private TimeButton btnVercode;
    private Button btnConfirm;
    private TextView tvAccountPositive;
    private GyFloatVisitorPositivePhonePresenter presenter;
    private GyCommonUserProtocolLayout mCommonUserProtocolLayout;
    /**
     * Starts true and is passed to checkParameters on confirm; the protocol layout's listener,
     * setCheckBoxNeedFirstSelect and setCheckBoxUnCheck change it.
     */
    private boolean mIsAgreeContentIsChecked = true;  //是否同意游戏协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the landscape and portrait layouts must define the same view ids, because initView
        // looks every view up by name regardless of which layout was inflated.
        if (GameParamManager.isScreenOrientation()) {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_float_visitors_positive_phone"));
        }else {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_float_protrait_visitors_positive_phone"));
        }

        // The presenter must exist before initView, which calls into it during view setup.
        presenter = new GyFloatVisitorPositivePhonePresenter(this, this);
        initView();
        initTitle();
        initEvents();
    }

    /**
     * 标题
     */
    private void initTitle() {
        FloatCustToolbar titleBar = findViewById(RHelper.getIdResIDByName(this, "float_visitors_positive_toolbar"));
        titleBar.setOnLeftImageClickListener(new FloatCustToolbar.OnLeftImageClickListener() {
            @Override
            public void onImageClick(View view) {
                viewFinish();
            }
        });
        titleBar.setTitleText(RHelper.getStringResNameByName(this, "gy_visitors_positive_title_text"));
    }

    private void initView() {
        etPositivePassword = findViewById(RHelper.getIdResIDByName(this, "et_positive_phone_password"));
        etPositivePhoneNumber = findViewById(RHelper.getIdResIDByName(this, "et_positive_phone_number"));
        etPositiveVerCode = findViewById(RHelper.getIdResIDByName(this, "et_visitors_positive_vercode"));
        btnVercode = findViewById(RHelper.getIdResIDByName(this, "btn_visitors_positive"));
        btnConfirm = findViewById(RHelper.getIdResIDByName(this, "btn_positive_phone_confirm"));
        tvAccountPositive = findViewById(RHelper.getIdResIDByName(this, "tv_account_positive"));
        // The presenter may answer at once through setByAccountUpgradeVisible or
        // setByAccountUpgradeGone, so tvAccountPositive has to be looked up before this call.
        presenter.showByAccountUpgrade();
        mCommonUserProtocolLayout = findViewById(RHelper.getIdResIDByName(this,
                "gy_common_user_protocol_layout"));
        // This may call back into setCheckBoxNeedFirstSelect or setCheckBoxUnCheck, which use
        // btnConfirm and mCommonUserProtocolLayout, so both are assigned before this line.
        presenter.setCheckBoxSelectState();
    }

    private void initEvents() {
        //获取验证码
        btnVercode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw phone text goes to the presenter, which may ask for a picture captcha
                // through showPictureVerificationView before any SMS is sent.
                presenter.personSendSmsCode(etPositivePhoneNumber.getText().toString());
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument order is SMS code, password, phone, agreement flag; a false result
                // stops here without contacting anything.
                boolean isPass = presenter.checkParameters(etPositiveVerCode.getText().toString(), etPositivePassword.getText().toString(), etPositivePhoneNumber.getText().toString(),mIsAgreeContentIsChecked);
                if (!isPass) {
                    return;
                }
                // A cached code of "2" opens the identity check directly with the cached values.
                // Any other value, including the initial null, asks the presenter to decide.
                if ("2".equals(realNameCode)) {
                    turnIdentityCheck(loginType, realNameCode, requestType);
                } else {
                    presenter.visitorRealNameCheck();
                }
            }
        });
        tvAccountPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the account-based upgrade screen and closes this one; request code 0
                // is not handled in onActivityResult.
                startActivityForResult(new Intent(GyFloatVisitorsPositivePhoneActivity.this,
                        GyFloatVisitorsPositiveAccountActivity.class), 0);
                finish();
            }
        });
        mCommonUserProtocolLayout.setOnCheckedChangeListener(new GyCommonUserProtocolLayout.OnCheckedChangeListener() {
            @Override
            public void onAgreeContentChecked(boolean isChecked) {
                // The button background only mirrors the agreement state; blocking the confirm
                // click is left to checkParameters.
                mIsAgreeContentIsChecked = isChecked;
                if (mIsAgreeContentIsChecked) {
                    btnConfirm.setBackgroundResource(RHelper.getDrawableResIDByName(GyFloatVisitorsPositivePhoneActivity.this,
                            "flypig_btn_area_bg"));
                } else {
                    btnConfirm.setBackgroundResource(RHelper.getDrawableResIDByName(GyFloatVisitorsPositivePhoneActivity.this,
                            "flypig_btn_area_bg_unclick"));
                }
            }
        });
    }


    @Override
    public void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask) {
        // Runs only after the presenter reports the SMS was sent, so the countdown never starts on
        // a failed request.
        btnVercode.startTimer();
    }

    @Override
    public void setByAccountUpgradeVisible() {
        tvAccountPositive.setVisibility(View.VISIBLE);
    }

    @Override
    public void setByAccountUpgradeGone() {
        tvAccountPositive.setVisibility(View.GONE);
    }

    @Override
    public void showPictureVerificationView() {
        Intent intent = new Intent(this, GyPictureVerificationActivity.class);
        // Request code 1 is not checked on return; the captcha result is recognised by result code
        // 11 instead.
        startActivityForResult(intent, 1);
    }

    /**
     * 图片验证码
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 11 carries the captcha cookie and code, which are sent with the current
        // phone text so the SMS request is retried.
        if (11 == resultCode) {
            String cookie = data.getStringExtra("cookie");
            String code = data.getStringExtra("code");
            presenter.personSendSmsNumber(etPositivePhoneNumber.getText().toString(), cookie, code);
        }
        // Request 100 is the identity check launched by turnIdentityCheck.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (data == null) {
                return;
            }
            boolean isClose = data.getBooleanExtra("close_realname", false);
            boolean isSuccess = data.getBooleanExtra("success_realname", false);
            // Closing the identity check with a code other than "2" submits the upgrade anyway;
            // closing it with "2" only shows a toast and keeps the form; success with "2" closes
            // this screen. For example, code "1" with close_realname true submits the upgrade.
            // Other combinations do nothing.
            if (isClose && !"2".equals(realNameCode)) {
                presenter.personVisitorsPositivePhone(etPositiveVerCode.getText().toString(), etPositivePassword.getText().toString(), etPositivePhoneNumber.getText().toString());
            }else if (isClose && "2".equals(realNameCode)){
                Toast.makeText(this,"账号升级需要实名认证",Toast.LENGTH_SHORT).show();
            }else if ( isSuccess && "2".equals(realNameCode)){
                finish();
            }
        }
    }

    @Override
    public void showIdentityCheckActivity(String loginType, String realNameCode, String requestType) {
        // These values are cached so a later confirm click with code "2" can reopen the identity
        // check without asking the presenter again.
        this.loginType = loginType;
        this.realNameCode = realNameCode;
        this.requestType = requestType;
        turnIdentityCheck(loginType, realNameCode, requestType);
    }

    private void turnIdentityCheck(String loginType, String realNameCode, String requestType) {
        Intent intent = new Intent(this, GyIdentityCheckActivity.class);
        intent.putExtra("checkRealNameType", loginType);
        intent.putExtra("checkRealNameCode", realNameCode);
        intent.putExtra("requestType", requestType);
        // The form's current phone, SMS code and password travel as extras, together with a flag
        // naming the phone upgrade type.
        intent.putExtra("visitor_upgrade_phone", etPositivePhoneNumber.getText().toString());
        intent.putExtra("visitor_upgrade_smscode", etPositiveVerCode.getText().toString());
        intent.putExtra("visitor_upgrade_flag", "visitor_upgrade_phone_type");
        intent.putExtra("visitor_upgrade_password", etPositivePassword.getText().toString());
        //有支付弹出的实名认证
        if ("pay".equals(requestType)) {
            // Only a payment-triggered check forwards the rechargeInfo bundle, taken from this
            // activity's own launching intent.
            intent.putExtra("rechargeInfo", getIntent().getBundleExtra("rechargeInfo"));
        }
        startActivityForResult(intent, 100);

        // For any code other than "1" or "2" this screen closes right after the launch. With "1"
        // or "2" it stays open to receive the request-100 result.
        if(!"2".equals(realNameCode)&&!"1".equals(realNameCode)){
            viewFinish();
        }
    }

    @Override
    public void unOpenRealName() {
        // Called when real-name checking is not required, so the upgrade is submitted directly
        // with the current form values.
        presenter.personVisitorsPositivePhone(etPositiveVerCode.getText().toString(),
                etPositivePassword.getText().toString(), etPositivePhoneNumber.getText().toString());
    }

    @Override
    public void setCheckBoxNeedFirstSelect() {
        // If no locally stored account yields an entry (the list is null or empty), agreement
        // starts unchecked and the protocol layout's setClickOff is applied.
        List<UserInfo> userInfos = DbHelper.getInstance().getUserInfoList(GyFloatVisitorsPositivePhoneActivity.this);
        List<String> list = presenter.getAccountList(userInfos);
        if ((list == null || list.size() == 0)) {
            mIsAgreeContentIsChecked = false;
            btnConfirm.setBackgroundResource(RHelper.getDrawableResIDByName(GyFloatVisitorsPositivePhoneActivity.this,
                    "flypig_btn_area_bg_unclick"));
            mCommonUserProtocolLayout.setClickOff();
        }
    }

    @Override
    public void setCheckBoxUnCheck() {
        // Unlike setCheckBoxNeedFirstSelect, this clears the agreement without looking at stored
        // accounts.
        mIsAgreeContentIsChecked = false;
        btnConfirm.setBackgroundResource(RHelper.getDrawableResIDByName(GyFloatVisitorsPositivePhoneActivity.this,
                "flypig_btn_area_bg_unclick"));
        mCommonUserProtocolLayout.setClickOff();
    }
}
