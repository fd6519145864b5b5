/*
 * Shows the account-and-password login screen, choosing a landscape or portrait layout from
 * GameParamManager, and hands the work to GyAccountLoginPresenter while acting as its
 * IAccountLoginView. Cached accounts from DbHelper fill the account field's drop-down, and
 * getAccount and getPassword return the trimmed field texts. The mIsAgreeContentIsChecked flag
 * gates the login button. The protocol checkbox listener, setCheckBoxFirstNeedSelect and
 * setCheckBoxUnCheck each update it together with the button background. Back, register and
 * forgot-password open other activities, and back and register also finish this one.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.account.GyAccountLoginPresenter;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.interfaces.IAccountLoginView;
import cn.mividor.gyyxsdk.view.widget.GyAccountEditText;
import cn.mividor.gyyxsdk.view.widget.GyCommonUserProtocolLayout;
import cn.mividor.gyyxsdk.view.widget.GyPasswordEditTextForFindPasword;

import java.util.List;

/**
 * 功能描述：个人账号登录界面
 */

public class GyAccountLoginActivity extends GyBaseActivity implements IAccountLoginView {

    LinearLayout mLlLeftBack;
    Button mBtnAccountLogin;
    TextView mTvRegister;
    GyAccountEditText mEtAccount;
    GyPasswordEditTextForFindPasword mEtPassword;
    GyCommonUserProtocolLayout mCommonUserProtocolLayout;
    /**
     * Starts true. It is cleared when there are no cached accounts or when the presenter asks for
     * an uncheck, and it follows the protocol checkbox after that.
     */
    boolean mIsAgreeContentIsChecked = true;
    GyAccountLoginPresenter mAccountLoginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("GyAccountLoginActivity onCreate");
        if (GameParamManager.isScreenOrientation()) {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_account_login"));
        } else {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_protrait_account_login"));
        }
        // Created before initView, because initView asks it for the account list and the checkbox
        // state.
        mAccountLoginPresenter = new GyAccountLoginPresenter(this, this);
        initView();
        initEvent();
    }

    private void initView() {
        setHideSoftKeyboard(findViewById(RHelper.getIdResIDByName(this, "rl_account_blank")));
        mTvRegister = findViewById(RHelper.getIdResIDByName(this, "tv_register"));
        mBtnAccountLogin = findViewById(RHelper.getIdResIDByName(this, "btn_account_login"));
        mEtAccount = findViewById(RHelper.getIdResIDByName(this, "et_account"));
        mEtAccount.setEditHint(RHelper.getStringResNameByName(this, "gy_account_phone_login_hint_txt"));
        // 缓存账号在下拉框中提供
        mEtAccount.setHandler(new Handler(Looper.getMainLooper()));
        // The presenter turns the stored UserInfo list into the account strings offered in the
        // drop-down.
        mEtAccount.setShowPhoneEditText(mAccountLoginPresenter.getAccountList(DbHelper.getInstance().getUserInfoList(this)),
                RHelper.getStringResNameByName(this, "gy_account_phone_login_hint_txt"));
        mEtPassword = findViewById(RHelper.getIdResIDByName(this, "et_password"));
        mEtPassword.setEditHint(RHelper.getStringResNameByName(this, "gy_password_login_et_hint_txt"));
        mLlLeftBack = findViewById(RHelper.getIdResIDByName(this, "ll_back_for_left"));
        mCommonUserProtocolLayout = findViewById(RHelper.getIdResIDByName(this, "gy_common_user_protocol_layout"));
        // Runs after the button and protocol layout are found, since the checkbox callbacks it can
        // lead to change both views.
        mAccountLoginPresenter.setCheckBoxSelectState();
        setTitleBar(RHelper.getStringResNameByName(this, "gy_account_login_title_txt"));
    }

    private void initEvent() {
        mLlLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backLoginModeView();
            }
        });
        mBtnAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without agreement, login is refused: the user gets a toast and an
                // uncheck-agreement point is sent instead of calling the presenter.
                if (!getIsAgreeContent()) {
                    showToastMsg(RHelper.getStringResNameByName(GyAccountLoginActivity.this, "gy_remind_agree_content_toast_txt"));
                    mAccountLoginPresenter.sendPoint(StatisticsModel.PointType.LOGIN_UNCHECK_AGREEMENT);
                    return;
                }
                mAccountLoginPresenter.personUserLogin();

            }
        });
        mEtPassword.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("点击了忘记密码");
                startActivity(new Intent(GyAccountLoginActivity.this, GyFindPasswordNewPasswordActivity.class));
            }
        });
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("点击了注册");
                startActivity(new Intent(GyAccountLoginActivity.this, GyAccountRegisterActivity.class));
                // Finished so that the register screen replaces this one; the register screen
                // comes back through backAccountLoginView, which opens a new login screen.
                finish();
            }
        });
        mCommonUserProtocolLayout.setOnCheckedChangeListener(new GyCommonUserProtocolLayout.OnCheckedChangeListener() {
            @Override
            public void onAgreeContentChecked(boolean agreeContentIsChecked) {
                // The flag and the button background change together: the normal style when
                // checked, the unclick style when not.
                mIsAgreeContentIsChecked = agreeContentIsChecked;
                if (mIsAgreeContentIsChecked) {
                    mBtnAccountLogin.setBackgroundResource(RHelper.getDrawableResIDByName(GyAccountLoginActivity.this, "flypig_btn_area_bg"));
                } else {
                    mBtnAccountLogin.setBackgroundResource(RHelper.getDrawableResIDByName(GyAccountLoginActivity.this, "flypig_btn_area_bg_unclick"));
                }
            }
        });
    }

    //键盘按钮监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts to the first press only, so holding the key does not open
        // several login mode screens; the event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backLoginModeView();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getAccount() {
        return mEtAccount.getSpinnerText().trim();
    }

    @Override
    public String getPassword() {
        return mEtPassword.getEditTextTxt().trim();
    }

    @Override
    public boolean getIsAgreeContent() {
        return mIsAgreeContentIsChecked;
    }

    @Override
    public void setCheckBoxFirstNeedSelect() {
        List<UserInfo> userInfoList = DbHelper.getInstance().getUserInfoList(this);
        List<String> accountList = mAccountLoginPresenter.getAccountList(userInfoList);
        // A null or empty list means no account is cached on this device, so the user must tick
        // agreement by hand. With cached accounts the default of true stays.
        if (accountList == null || accountList.size() == 0) {
            mIsAgreeContentIsChecked = false;
            mBtnAccountLogin.setBackgroundResource(RHelper.getDrawableResIDByName(this, "flypig_btn_area_bg_unclick"));
            mCommonUserProtocolLayout.setClickOff();
        }
    }

    @Override
    public void setCheckBoxUnCheck() {
        mIsAgreeContentIsChecked = false;
        mBtnAccountLogin.setBackgroundResource(RHelper.getDrawableResIDByName(this, "flypig_btn_area_bg_unclick"));
        mCommonUserProtocolLayout.setClickOff();
    }

    @Override
    public void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask) {

    }
}
