/*
 * Shows the account registration screen in a landscape or portrait layout and passes the typed
 * account and password to GyAccountRegisterPresenter, for which it serves as IAccountRegisterView.
 * agreeContentIsChecked records whether the user protocol is accepted, and the presenter can read
 * it through getIsAgreeContent. The checkbox listener, setCheckBoxNeedFirstSelect and
 * setCheckBoxUnCheck each change it together with the register button background. Both the back
 * icon and the back key return to the account login screen by starting it and finishing this one.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.presenter.account.GyAccountRegisterPresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.interfaces.IAccountRegisterView;
import cn.mividor.gyyxsdk.view.widget.GyAccountEditText;
import cn.mividor.gyyxsdk.view.widget.GyCommonUserProtocolLayout;
import cn.mividor.gyyxsdk.view.widget.GyPasswordEditText;

import java.util.List;

/**
 * 功能描述：个人账号注册界面
 */

public class GyAccountRegisterActivity extends GyBaseActivity implements IAccountRegisterView {

    ImageView mIvLeftBack;
    GyAccountEditText mEtAccount;
    GyPasswordEditText mEtPassword;
    Button mBtnAccountRegister;
    /**
     * Defaults to true and is only cleared when there is no cached account, when the presenter
     * asks for it, or when the box is unticked.
     */
    boolean agreeContentIsChecked = true;
    GyCommonUserProtocolLayout mCommonUserProtocolLayout;
    GyAccountRegisterPresenter mAccountRegisterPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GameParamManager.isScreenOrientation()) {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_account_register"));
        } else {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_protrait_account_register"));
        }
        // Must exist before initView, which calls setCheckBoxSelectState on it.
        mAccountRegisterPresenter = new GyAccountRegisterPresenter(this, this);
        initView();
        initEvent();
    }

    private void initView() {
        setHideSoftKeyboard(findViewById(RHelper.getIdResIDByName(this, "rl_register_blank")));
        mIvLeftBack = findViewById(RHelper.getIdResIDByName(this, "iv_back_for_left"));
        mEtAccount = findViewById(RHelper.getIdResIDByName(this, "et_account"));
        mEtAccount.setEditHint(RHelper.getStringResNameByName(this, "gy_account_login_et_hint_txt"));
        mEtPassword = findViewById(RHelper.getIdResIDByName(this, "et_password"));
        mEtPassword.setEditHint(RHelper.getStringResNameByName(this, "gy_password_login_et_hint_txt"));
        mBtnAccountRegister = findViewById(RHelper.getIdResIDByName(this, "btn_account_register"));
        mCommonUserProtocolLayout = findViewById(RHelper.getIdResIDByName(this, "gy_common_user_protocol_layout"));
        // Placed after the button and protocol layout are looked up, because the checkbox
        // callbacks it can trigger use both.
        mAccountRegisterPresenter.setCheckBoxSelectState();
        setTitleBar(RHelper.getStringResNameByName(this, "gy_account_register_title_txt"));
    }

    private void initEvent() {
        mIvLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAccountLoginView();
            }
        });
        mCommonUserProtocolLayout.setOnCheckedChangeListener(new GyCommonUserProtocolLayout.OnCheckedChangeListener() {
            @Override
            public void onAgreeContentChecked(boolean isChecked) {
                // Unticking greys the button with the unclick background; ticking restores the
                // normal one.
                agreeContentIsChecked = isChecked;
                if (agreeContentIsChecked) {
                    mBtnAccountRegister.setBackgroundResource(RHelper.getDrawableResIDByName(GyAccountRegisterActivity.this, "flypig_btn_area_bg"));
                } else {
                    mBtnAccountRegister.setBackgroundResource(RHelper.getDrawableResIDByName(GyAccountRegisterActivity.this, "flypig_btn_area_bg_unclick"));
                }
            }
        });
        mBtnAccountRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts go to the presenter as typed, without the trim the login screen
                // applies.
                mAccountRegisterPresenter.personAccountRegister(mEtAccount.getEditTextTxt(), mEtPassword.getEditTextTxt());
            }
        });
    }


    @Override
    public boolean getIsAgreeContent() {
        return agreeContentIsChecked;
    }


    @Override
    public void setCheckBoxNeedFirstSelect() {
        List<UserInfo> userInfoList = DbHelper.getInstance().getUserInfoList(this);
        List<String> accountList = mAccountRegisterPresenter.getAccountList(userInfoList);
        // No cached accounts, whether the list is null or empty, means a first-time user, who has
        // to tick the protocol; otherwise the default of true is kept.
        if (accountList == null || accountList.size() == 0) {
            agreeContentIsChecked = false;
            mBtnAccountRegister.setBackgroundResource(RHelper.getDrawableResIDByName(this, "flypig_btn_area_bg_unclick"));
            mCommonUserProtocolLayout.setClickOff();
        }
    }

    @Override
    public void setCheckBoxUnCheck() {
        agreeContentIsChecked = false;
        mBtnAccountRegister.setBackgroundResource(RHelper.getDrawableResIDByName(this, "flypig_btn_area_bg_unclick"));
        mCommonUserProtocolLayout.setClickOff();
    }

    //键盘按钮监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press navigates, so holding the key does not start the
        // login screen repeatedly; super still receives the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backAccountLoginView();
        }
        return super.onKeyDown(keyCode, event);
    }
}
