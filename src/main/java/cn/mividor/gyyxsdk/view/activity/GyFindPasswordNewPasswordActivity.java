/*
 * Resets a forgotten password by collecting an account or phone number, an SMS code and a new
 * password, and passing them to GyFindPasswordInputNewPasswordPresenter. The presenter is built
 * with this activity as its view, so it calls back into the view methods here. A send-code tap may
 * lead the presenter to call showPictureVerificationView, which opens the picture check for a
 * result. onActivityResult then calls personSendSmsNumber with the returned cookie and code, and
 * sendedSmsCodeSuccess starts the resend countdown. The submit button sends all three texts
 * together with the agreement flag that the protocol layout keeps updated.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mividor.gyyxsdk.presenter.account.GyFindPasswordInputNewPasswordPresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.interfaces.IFindPasswordNewPasswordView;
import cn.mividor.gyyxsdk.view.widget.GyAccountEditText;
import cn.mividor.gyyxsdk.view.widget.GyCheckSmsCodeEditText;
import cn.mividor.gyyxsdk.view.widget.GyCommonUserProtocolLayout;
import cn.mividor.gyyxsdk.view.widget.GyPasswordEditText;

/**
 * 忘记密码时输入新密码页
 */
public class GyFindPasswordNewPasswordActivity extends GyBaseActivity implements IFindPasswordNewPasswordView{

    GyAccountEditText mEtAccount;
    GyCheckSmsCodeEditText mEtCheckCode;
    GyPasswordEditText mEtPassword;
    ImageView mIvLeftBack;
    Button mBtnUpdatePassword;
    TextView mTvWarningSmsCode;
    GyCommonUserProtocolLayout mCommonUserProtocolLayout;
    /**
     * Starts false and is changed only by the protocol layout listener, so updatePassword receives
     * false until the user ticks the agreement.
     */
    boolean mIsAgreeContentIsChecked = false;
    GyFindPasswordInputNewPasswordPresenter mFindPasswordInputNewPasswordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GameParamManager.isScreenOrientation()){
            setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_find_password_input_password"));
        }else {
            setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_protrait_find_password_input_password"));
        }
        // Must be created before initEvent, because every click listener there dereferences this
        // field; the activity is passed both as context and as the view callback.
        mFindPasswordInputNewPasswordPresenter = new GyFindPasswordInputNewPasswordPresenter(this,this);
        initView();
        initEvent();
    }

    /**
     * Views, hints and the title are all resolved by resource name through RHelper, so the layouts
     * chosen in onCreate must both define these ids.
     */
    private void initView() {
        mEtAccount = findViewById(RHelper.getIdResIDByName(this,"et_account"));
        mEtAccount.setEditHint(RHelper.getStringResNameByName(this,"gy_account_phone_login_et_hint_txt"));

        mBtnUpdatePassword = findViewById(RHelper.getIdResIDByName(this,"btn_update_password"));
        mEtCheckCode = findViewById(RHelper.getIdResIDByName(this,"et_check_code"));
        mEtCheckCode.setEditHint(RHelper.getStringResNameByName(this,"gy_sms_code_et_hint_txt"));

        mEtPassword = findViewById(RHelper.getIdResIDByName(this,"et_new_password"));
        mEtPassword.setEditHint(RHelper.getStringResNameByName(this,"gy_password_login_et_hint_txt"));

        mIvLeftBack = findViewById(RHelper.getIdResIDByName(this,"iv_back_for_left"));
        mCommonUserProtocolLayout = findViewById(RHelper.getIdResIDByName(
                this, "gy_common_user_protocol_layout"));
        setTitleBar(RHelper.getStringResNameByName(this,"gy_forget_password_title_txt"));
    }

    private void initEvent() {

        mIvLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mEtCheckCode.setOnSendClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the account text is read here, and the activity does no checks of its own
                // before handing it to the presenter.
                mFindPasswordInputNewPasswordPresenter.personSendSmsCode(mEtAccount.getEditTextTxt());
            }
        });

        mBtnUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw field texts and the current agreement flag are forwarded unchecked, so
                // any rule on empty fields or an unticked agreement is left to the presenter.
                mFindPasswordInputNewPasswordPresenter.updatePassword(mEtAccount.getEditTextTxt(),
                        mEtCheckCode.getEditTextTxt(),
                        mEtPassword.getEditTextTxt(),
                        mIsAgreeContentIsChecked);
            }
        });


        mCommonUserProtocolLayout.setOnCheckedChangeListener(new GyCommonUserProtocolLayout.OnCheckedChangeListener() {
            @Override
            public void onAgreeContentChecked(boolean isAgreeContentIsChecked) {
                mIsAgreeContentIsChecked = isAgreeContentIsChecked;
                // Only the button background changes with the checkbox; the button stays
                // clickable, so a tap while unticked still reaches the presenter with false.
                if (mIsAgreeContentIsChecked){
                    mBtnUpdatePassword.setBackgroundResource(
                            RHelper.getDrawableResIDByName(
                                    GyFindPasswordNewPasswordActivity.this,
                                    "flypig_btn_area_bg"));
                }else {
                    mBtnUpdatePassword.setBackgroundResource(
                            RHelper.getDrawableResIDByName(
                                    GyFindPasswordNewPasswordActivity.this,
                                    "flypig_btn_area_bg_unclick"));
                }
            }
        });
    }

    @Override
    public void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask) {
        // Runs after the presenter reports a sent SMS, whether it came from the direct send or
        // from the picture-check path.
        mEtCheckCode.startTimer();
    }

    /**
     * 图形验证码Activity执行完成，返回这里执行短信发送
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked; only result code 11 leads to reading the cookie and
        // code extras and sending the SMS, and any other result does nothing.
        if (11 == resultCode) {
            String cookie = data.getStringExtra("cookie");
            String verification = data.getStringExtra("code");
            mFindPasswordInputNewPasswordPresenter.personSendSmsNumber(mEtAccount.getEditTextTxt(), cookie, verification);
        }
    }

    /**
     * 打开图形验证码页面
     */
    @Override
    public void showPictureVerificationView() {
        Intent intent = new Intent(this, GyPictureVerificationActivity.class);
        // The picture screen is started with request code 1, but onActivityResult branches only on
        // the result code it returns.
        startActivityForResult(intent, 1);
    }
}
