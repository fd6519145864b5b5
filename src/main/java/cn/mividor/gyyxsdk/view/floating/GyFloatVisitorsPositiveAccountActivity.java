/*
 * Upgrades a visitor to a formal account using a typed account name and password, and can send the
 * player through identity (real-name) checking first. onCreate picks the layout, builds the
 * presenter and looks up the views. It then lets the presenter set the agreement box and the
 * phone-upgrade link through the view callbacks at the end of the class. On confirm, the presenter
 * checks the input; after that, a stored realNameCode of "2" reopens identity check directly, and
 * any other value asks the presenter for a real-name check. The callbacks finish the flow:
 * unOpenRealName submits the upgrade, and showIdentityCheckActivity stores loginType, realNameCode
 * and requestType and opens identity check with request code 100, whose result onActivityResult
 * handles.
 */
package cn.mividor.gyyxsdk.view.floating;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.presenter.floating.GyFloatVisitorPositiveAccountPresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.activity.GyBaseActivity;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.interfaces.IFloatVisitorsPositiveAccountView;
import cn.mividor.gyyxsdk.view.widget.FloatCustToolbar;
import cn.mividor.gyyxsdk.view.widget.GyCommonUserProtocolLayout;

import java.util.List;

/**
 * 正式账号
 */

public class GyFloatVisitorsPositiveAccountActivity extends GyBaseActivity implements IFloatVisitorsPositiveAccountView {

    private GyCommonUserProtocolLayout mCommonUserProtocolLayout;
    private EditText etPositiveAccount;
    private EditText etPositivePassword;
    private TextView tvBindPhonePositive;
    private Button btnPositiveConfirm;

    /**
     * Starts true and is passed to checkParameters on every confirm; it is cleared by
     * setCheckBoxNeedFirstSelect when no stored accounts exist, by setCheckBoxUnCheck, or by
     * unticking the protocol box.
     */
    private boolean mIsAgreeContentIsChecked = true;

    private GyFloatVisitorPositiveAccountPresenter presenter;

    /**
     * Null until showIdentityCheckActivity stores it. Only "1" and "2" matter here: "2" makes
     * confirm skip the presenter, and both values keep this screen open while identity check runs.
     */
    private String realNameCode;

    private String loginType;
    private String requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (GameParamManager.isScreenOrientation()) {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_float_visitors_positive_account"));
        } else {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_float_protrait_visitors_positive_account"));
        }
        // Created before initView, because initView calls the presenter straight away.
        presenter = new GyFloatVisitorPositiveAccountPresenter(this, this);

        initView();
        initTitle();
        initEvent();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        FloatCustToolbar floatCustToolbar = findViewById(RHelper.getIdResIDByName(this, "float_visitors_positive_toolbar"));
        floatCustToolbar.setTitleText(RHelper.getStringResNameByName(this, "gy_visitors_positive_title_text"));
        floatCustToolbar.setOnLeftImageClickListener(new FloatCustToolbar.OnLeftImageClickListener() {
            @Override
            public void onImageClick(View view) {
                // The toolbar's left image is the only way out through the toolbar, since
                // onKeyDown swallows the hardware back key.
                viewFinish();
            }
        });
    }

    private void initView() {

        etPositiveAccount =  findViewById(RHelper.getIdResIDByName(this, "et_visitors_positive_account"));
        etPositivePassword = findViewById(RHelper.getIdResIDByName(this, "et_visitors_positive_password"));
        tvBindPhonePositive = findViewById(RHelper.getIdResIDByName(this, "tv_bind_phone_modify_positive"));
        btnPositiveConfirm =  findViewById(RHelper.getIdResIDByName(this, "btn_float_positive_confirm"));
        mCommonUserProtocolLayout = findViewById(RHelper.getIdResIDByName(this, "gy_common_user_protocol_layout"));

        // The callbacks below change btnPositiveConfirm, mCommonUserProtocolLayout and
        // tvBindPhonePositive, so these presenter calls come after all the view lookups.
        presenter.setCheckBoxSelectState();

        presenter.programAccountOrPhonePositive();

    }

    private void initEvent() {

        // 确认
        btnPositiveConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Takes the raw texts and the agreement flag; a false result ends the click with
                // no further action.
                boolean isCheckOut = presenter.checkParameters(etPositiveAccount.getText().toString(),
                        etPositivePassword.getText().toString(),
                        mIsAgreeContentIsChecked);

                if (!isCheckOut) {
                    return;
                }
                // The first time, realNameCode is still null, so the presenter decides. After
                // showIdentityCheckActivity has stored "2", a later confirm reopens identity check
                // with the stored values and the texts typed now.
                if ("2".equals(realNameCode)) {
                    turnIdentityCheck(loginType, realNameCode, requestType);
                } else {
                    presenter.visitorRealNameCheck();
                }
            }
        });

        // 返回手机升级游戏账号
        tvBindPhonePositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the phone-based upgrade screen and closes this one.
                startToFloatVisitorsPositivePhoneActivity();
            }
        });

        // 用户协议勾选框结果返回
        mCommonUserProtocolLayout.setOnCheckedChangeListener(new GyCommonUserProtocolLayout.OnCheckedChangeListener() {
            @Override
            public void onAgreeContentChecked(boolean isChecked) {
                // Only the background follows the flag; the button stays clickable, and the flag
                // is checked when it goes to checkParameters on confirm.
                mIsAgreeContentIsChecked = isChecked;
                if (mIsAgreeContentIsChecked) {
                    btnPositiveConfirm.setBackgroundResource(RHelper.getDrawableResIDByName(GyFloatVisitorsPositiveAccountActivity.this, "flypig_btn_area_bg"));
                } else {
                    btnPositiveConfirm.setBackgroundResource(RHelper.getDrawableResIDByName(GyFloatVisitorsPositiveAccountActivity.this, "flypig_btn_area_bg_unclick"));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only RESULT_OK for request 100 with a non-null intent. If the check was closed
        // and the code is not "2", the upgrade is submitted anyway. If it was closed and the code
        // is "2", a toast says real-name is required and the screen stays. If it succeeded with
        // "2", the screen finishes; a success with "1" does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if(data != null){
                        boolean closeRealname = data.getBooleanExtra("close_realname", false);
                        boolean success_realname = data.getBooleanExtra("success_realname", false);
                        if(closeRealname && !"2".equals(realNameCode)){
                            presenter.personVisitorsPositiveAccount(etPositiveAccount.getText().toString(),
                                    etPositivePassword.getText().toString());
                        }else if(closeRealname && "2".equals(realNameCode)){
                            Toast.makeText(GyFloatVisitorsPositiveAccountActivity.this, "账号升级需要实名认证", Toast.LENGTH_SHORT).show();
                        }else if(success_realname && "2".equals(realNameCode)){
                            finish();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void showAccountUpgradeByPhoneVisible() {
        tvBindPhonePositive.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAccountUpgradeByPhoneGone() {
        tvBindPhonePositive.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so the hardware back key never leaves this screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showIdentityCheckActivity(String loginType, String realNameCode, String requestType) {
        // Stored so that a later confirm and onActivityResult can compare realNameCode and reuse
        // the same values.
        this.loginType = loginType;
        this.realNameCode = realNameCode;
        this.requestType = requestType;
        turnIdentityCheck(loginType, realNameCode, requestType);
    }

    /**
     * Besides the three real-name fields, the intent carries the typed account, the password and a
     * fixed upgrade flag; a "pay" request also forwards the rechargeInfo bundle from this
     * activity's own intent.
     */
    private void turnIdentityCheck(String loginType, String realNameCode, String requestType) {
        Intent intent = new Intent(GyFloatVisitorsPositiveAccountActivity.this, GyIdentityCheckActivity.class);
        intent.putExtra("checkRealNameType", loginType);
        intent.putExtra("checkRealNameCode", realNameCode);
        intent.putExtra("requestType", requestType);
        //正式号升级
        intent.putExtra("visitor_upgrade_account", etPositiveAccount.getText().toString());
        intent.putExtra("visitor_upgrade_flag", "visitor_upgrade_account_type");
        intent.putExtra("visitor_upgrade_password", etPositivePassword.getText().toString());
        if ("pay".equals(requestType)) {
            intent.putExtra("rechargeInfo", getIntent().getBundleExtra("rechargeInfo"));
        }
        startActivityForResult(intent, 100);
        // For "1" or "2" the screen stays open to receive the request-100 result. Any other code,
        // null included, calls viewFinish right after the start, so no result returns here.
        if ("2".equals(realNameCode) || "1".equals(realNameCode)) {

        } else {
            viewFinish();
        }
    }

    /**
     * 跳转手机正式账号升级游戏账号
     */
    private void startToFloatVisitorsPositivePhoneActivity() {
        // Finishing after the start means leaving the phone screen does not bring the player back
        // here.
        startActivity(new Intent(this, GyFloatVisitorsPositivePhoneActivity.class));
        finish();
    }

    @Override
    public void unOpenRealName() {
        // Submits whatever account and password text is present at the moment of the callback.
        presenter.personVisitorsPositiveAccount(etPositiveAccount.getText().toString(),
                etPositivePassword.getText().toString());
    }

    /**
     * 设置勾选框默认值 (默认必须勾选)
     */
    @Override
    public void setCheckBoxNeedFirstSelect() {
        // A non-empty account list from the presenter keeps the box checked by default. A null or
        // empty list unticks it, greys the button and calls setClickOff on the protocol layout.
        List<UserInfo> userInfoList = DbHelper.getInstance().getUserInfoList(this);
        List<String> stringList = presenter.getAccountList(userInfoList);
        if (stringList != null && stringList.size() != 0) {
            return;
        } else {
            mIsAgreeContentIsChecked = false;
            btnPositiveConfirm.setBackgroundResource(RHelper.getDrawableResIDByName(this, "flypig_btn_area_bg_unclick"));
            mCommonUserProtocolLayout.setClickOff();
        }

    }

    @Override
    public void setCheckBoxUnCheck() {
        // Does the same unticking as setCheckBoxNeedFirstSelect, but without checking any stored
        // accounts.
        mIsAgreeContentIsChecked = false;
        btnPositiveConfirm.setBackgroundResource(RHelper.getDrawableResIDByName(this, "flypig_btn_area_bg_unclick"));
        mCommonUserProtocolLayout.setClickOff();
    }
}
