/*
 * Collects the phone number to bind, sends the SMS code for it, and reports back to the presenter
 * whenever the player skips or leaves without binding. onCreate picks the layout, builds the
 * presenter, records an open-bind-phone point, and then wires the views. "Next" asks the presenter
 * to send an SMS code. The presenter answers through sendedSmsCodeSuccess, which opens the
 * password screen, or through showPictureVerificationView, whose result code 11 brings back a
 * cookie and code that are sent again with the number. The skip, left-back and hardware-back paths
 * all end in turnRealNameCheck, which uses the two intent flags read at the end of onCreate.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.account.GyPhoneBindingInputPhonePresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.interfaces.IPhoneBindingInputPhoneView;
import cn.mividor.gyyxsdk.view.widget.GyAccountEditText;

public class GyPhoneBindingInputPhoneActivity extends GyBaseActivity implements IPhoneBindingInputPhoneView {

    Button mBtnPhoneBinding;
    GyAccountEditText mEtAccount;
    /**
     * Built in onCreate with this activity passed twice; every click handler and result path calls
     * it, so it must exist before initEvent runs.
     */
    GyPhoneBindingInputPhonePresenter mPhoneBindingInputPhonePresenter;
    TextView mTvNoBinding;
    ImageView mIvLeftBack;

    //用于判断实名认证转向标识
    String mRequestType;
    //用于判断返回请求实名是哪里传过来的
    String mLoginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A true result uses the flypig_activity layout and false uses the protrait-named one;
        // both must contain every id that initView looks up.
        if (GameParamManager.isScreenOrientation()) {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_phone_binding_input_phone"));
        } else {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_protrait_activity_phone_binding_input_phone"));
        }
        mPhoneBindingInputPhonePresenter = new GyPhoneBindingInputPhonePresenter(this, this);
        //打开绑定手机页面打点
        mPhoneBindingInputPhonePresenter.sendPoint(StatisticsModel.PointType.OPEN_BIND_PHONE);
        initView();
        initEvent();
        //获取从返回实名认证传过来的标识，以便跳转
        Intent intent = getIntent();
        // These are read after the listeners are attached, which works because the handlers only
        // read the fields on a click, after onCreate has returned; when an extra is absent, the
        // field stays null.
        mRequestType = intent.getStringExtra("real_name_turn_flag");
        mLoginType = intent.getStringExtra("binding_phone_type_flag");
    }


    /**
     * 初始化view
     */
    private void initView() {
        // Ids are resolved by name at runtime, so an id missing from the inflated layout gives a
        // null view, and the setter calls below then fail.
        mBtnPhoneBinding = findViewById(RHelper.getIdResIDByName(this, "btn_phone_binding"));
        mEtAccount = findViewById(RHelper.getIdResIDByName(this, "et_account"));
        mEtAccount.setEditHint(RHelper.getStringResNameByName(this, "gy_phone_login_et_hint_txt"));
        mTvNoBinding = findViewById(RHelper.getIdResIDByName(this, "tv_no_binding"));
        mIvLeftBack = findViewById(RHelper.getIdResIDByName(this, "iv_back_for_left"));
        setTitleBar(RHelper.getStringResNameByName(this, "gy_phone_binding_title_txt"));

    }


    /**
     * 给view设置事件
     */
    private void initEvent() {
        //点击下一步
        mBtnPhoneBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit text is passed exactly as read; this activity does not check it.
                mPhoneBindingInputPhonePresenter.personSendSmsCode(mEtAccount.getEditTextTxt());
            }
        });

        //点击暂不绑定
        mTvNoBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnRealNameCheck();
            }
        });

        //点击左侧返回按钮
        mIvLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnRealNameCheck();
            }
        });
    }

    //实名认证返回标识
    private void turnRealNameCheck() {
        //点击暂不绑定时
        if (!"visitor".equals(mLoginType)) {
            mPhoneBindingInputPhonePresenter.programCallBackSuccess("feizhu", mRequestType);
            finish();
        } else {
            mPhoneBindingInputPhonePresenter.programCallBackSuccess(mLoginType, mRequestType);
        }
    }


    /**
     * 捕获键盘后退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event reports, and the repeats from a held key skip it; the event
        // still goes to super, so the platform's normal back handling follows the report.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //点击返回上级
            turnRealNameCheck();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 下一步跳转
     */
    @Override
    public void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask) {
        // The phone, its mask and the real-name flag go to the password screen under request code
        // 0; mLoginType is not forwarded.
        Intent intent = new Intent(this, GyPhoneBindingInputPasswordActivity.class);
        intent.putExtra("phoneOrAccount", phoneOrAccount);
        intent.putExtra("phoneMask", phoneMask);
        intent.putExtra("real_name_turn_flag", mRequestType);
        startActivityForResult(intent, 0);
    }

    /**
     * 获取图片验证码返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10000 closes this screen. Result 11 is the picture-verification answer, and its
        // extras are read without a null check, so the returning screen must set a result intent.
        switch (resultCode) {
            case 10000:
                viewFinish();
                break;
            case 11:
                String cookie = data.getStringExtra("cookie");
                String code = data.getStringExtra("code");
                mPhoneBindingInputPhonePresenter.personSendSmsNumber(mEtAccount.getEditTextTxt(), cookie, code);
                break;
        }

        // Every result except 10000 is forwarded unless the request code is 10001; for example,
        // result 11 from request 1 first resends the SMS above and is then forwarded here as well.
        if (10000 != resultCode && 10001 != requestCode) {
            mPhoneBindingInputPhonePresenter.programActivityResult(requestCode, resultCode, data, mRequestType);
        }

    }

    /**
     * 进入获取图形验证码页面
     */
    @Override
    public void showPictureVerificationView() {
        // Request code 1; the answer is handled in onActivityResult, where result 11 resends the
        // SMS request.
        Intent intent = new Intent(GyPhoneBindingInputPhoneActivity.this, GyPictureVerificationActivity.class);
        startActivityForResult(intent, 1);
    }
}
