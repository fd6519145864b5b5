/*
 * Runs the real-name identity check, with the calling screen's intent extras deciding what
 * submitting and closing do. initEvent reads requestType, checkRealNameType, checkRealNameCode and
 * the visitor-upgrade extras once, and the click listeners and showNextView branch on those stored
 * values. On submit, the presenter reads the name and ID number back through getUserName and
 * getIdCardNumber. It reports success through showNextView, which opens the registration-info or
 * recharge screen, sets a result intent, or reports the result and closes. Back is swallowed, so
 * the close icon is the only exit on this screen.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.account.GyIdentityCheckPresen;
import cn.mividor.gyyxsdk.service.AntiAddictController;
import cn.mividor.gyyxsdk.utils.CommonMethod;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.interfaces.IGyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.widget.GyAccountEditText;

public class GyIdentityCheckActivity extends GyBaseActivity implements IGyIdentityCheckActivity {
    private GyAccountEditText etName;
    private EditText etIdCardNumber;
    private Button btnIdentityCheck;
    private GyIdentityCheckPresen presen;
    private String requestType;//请求类型
    private String checkRealNameType;//用户类型
    private String checkRealNameCode;//已实名认证状态
    private ImageView mIvClose;
    private String visitorUpgradeFlag;//账号，手机号，游客流程
    private String visitorUpgradeAccount;//账号升级
    private String visitorUpgradePhone;//手机号升级
    /**
     * Used by both upgrade paths; the SMS code below is used only by the phone upgrade.
     */
    private String visitorUpgradePassword;
    private String visitorUpgradeSmsCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(GameParamManager.isScreenOrientation()){
            setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_identity_check"));
        }else{
            setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_protrait_identity_check"));
        }
        initView();
        initEvent();
    }

    private void initView() {
        etName= findViewById(RHelper.getIdResIDByName(this,"et_name"));
        etIdCardNumber= findViewById(RHelper.getIdResIDByName(this,"et_id_card_number"));
        btnIdentityCheck= findViewById(RHelper.getIdResIDByName(this,"btn_identity_check"));
        mIvClose = findViewById(RHelper.getIdResIDByName(this, "iv_identity_close"));
    }

    private void initEvent() {
        // The presenter is created here rather than in onCreate, and it must exist before the
        // statistics point and the click listeners below use it.
        presen=new GyIdentityCheckPresen(this,this);
        presen.sendPoint(StatisticsModel.PointType.OPEN_CERTIFICATION);

        Intent intent=getIntent();
        checkRealNameType=intent.getStringExtra("checkRealNameType");
        checkRealNameCode=intent.getStringExtra("checkRealNameCode");
        requestType=intent.getStringExtra("requestType");

        //账号、手机号、游客升级接口
        visitorUpgradeAccount = intent.getStringExtra("visitor_upgrade_account");
        visitorUpgradePassword = intent.getStringExtra("visitor_upgrade_password");
        visitorUpgradePhone = intent.getStringExtra("visitor_upgrade_phone");
        visitorUpgradeSmsCode = intent.getStringExtra("visitor_upgrade_smscode");
        visitorUpgradeFlag = intent.getStringExtra("visitor_upgrade_flag");
        LogUtil.i("------checkRealNameType------>"+checkRealNameType);
        LogUtil.i("------checkRealNameCode------>"+checkRealNameCode);
        LogUtil.i("------requestType------>"+requestType);
        // setCloseViewState ignores its argument and always shows the close icon, whatever
        // checkRealNameCode holds.
        setCloseViewState(checkRealNameCode);
        etName.setImgEditLeftVisibility();
        etName.setEditHint(RHelper.getStringResNameByName(this,"gy_identity_check_id_card_name_hint_txt"));
        etIdCardNumber.setHint(RHelper.getStringResNameByName(this,"gy_identity_check_id_card_number_hint_txt"));

        btnIdentityCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upgrade flag takes priority over requestType: a matching flag always calls
                // an upgrade check, and only otherwise does personCheckIdentity run.
                if ("visitor_upgrade_account_type".equals(visitorUpgradeFlag)){
                    presen.accountUpgradeCheckIdentity(visitorUpgradeAccount,visitorUpgradePassword);
                }else if ("visitor_upgrade_phone_type".equals(visitorUpgradeFlag)){
                    presen.phoneUpgradeCheckIdentity(visitorUpgradePhone,visitorUpgradeSmsCode,visitorUpgradePassword);
                }else {
                    presen.personCheckIdentity();
                }
            }
        });


        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // anti_addict returns early. With code "1" the stored checkRealNameType is
                // reported as the result, and any other code clears the account and reports an
                // error. It then uses finish() instead of hiding the keyboard and calling
                // viewFinish.
                if ("anti_addict".equals(requestType)) {
                    if ("1".equals(checkRealNameCode)) {//已完善信息，调用接口
                        presen.setResultData(checkRealNameType);
                    } else {
                        presen.cleanAccount();
                        presen.programCallBackError(new GyyxError("登录异常", "防沉迷拦截"));
                    }
                    finish();
                    return;
                } else if("pay".equals(requestType) && "1".equals(checkRealNameCode)){
                    Bundle bundle = getIntent().getBundleExtra("rechargeInfo");
                    Intent recharging = new Intent(GyIdentityCheckActivity.this, GyRechargeActivity.class);
                    recharging.putExtra("rechargeInfo", bundle);
                    startActivity(recharging);
                } else if("pay".equals(requestType) && "2".equals(checkRealNameCode)){
                    Toast.makeText(GyIdentityCheckActivity.this, "实名认证成功才可继续支付",Toast.LENGTH_LONG).show();
                }else if (("login".equals(requestType)||"register".equals(requestType)||"visitorBandingPhoneUpgrade".equals(requestType))
                        && "2".equals(checkRealNameCode)) {//未完善信息
                    Intent intent = new Intent(GyIdentityCheckActivity.this, GyLoginMainActivity.class);
                    intent.putExtra("checkRealNameCode", checkRealNameCode);
                    startActivity(intent);
                    Toast.makeText(GyIdentityCheckActivity.this,"实名认证成功才可进入游戏",  Toast.LENGTH_LONG).show();
                }else if("visitor_upgrade_account_type".equals(visitorUpgradeFlag) || "visitor_upgrade_phone_type".equals(visitorUpgradeFlag)){
                    // Tells the upgrade caller that the user closed the check without finishing
                    // it, as opposed to success_realname set in showNextView.
                    Intent intent = new Intent();
                    intent.putExtra("close_realname", true);
                    setResult(RESULT_OK, intent);
                }else if("visitorBandingPhoneUpgrade".equals(requestType)){
                    if (!"2".equals(checkRealNameCode)){
                        presen.setResultData(checkRealNameType);
                    }
                }
                // Every close path except anti_addict ends here, so the keyboard is hidden and
                // viewFinish runs even after starting another screen.
                CommonMethod.hideKeyboard(GyIdentityCheckActivity.this);
                viewFinish();
            }
        });

    }
    /**
     * 设置关闭界面可见状态
     * @param checkRealNameCode
     */
    private void setCloseViewState(String checkRealNameCode){
        // 关闭按钮始终可见
        mIvClose.setVisibility(View.VISIBLE);
    }

    /**
     * 屏蔽返回键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it neither closes the screen nor reaches the
        // base handler; other keys take the default path.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getUserName() {
        return etName.getEditTextTxt();
    }

    @Override
    public String getIdCardNumber() {
        // Concatenating with an empty string turns the EditText's Editable into a plain String for
        // the presenter.
        return etIdCardNumber.getText()+"";
    }

    @Override
    public void showNextView(String returnData,String result) {
        // returnData is parsed by JsonUtil for the visitor's formal account and password, while
        // result is what gets passed on to setResultData.
        if("anti_addict".equals(requestType)){
            // A visitor is first shown the registration-info screen with the new formal account
            // and password, and the result is still reported afterwards.
            if ("visitor".equals(checkRealNameType))
            {
                Intent intent = new Intent();
                intent.putExtra("formal_account", JsonUtil.getTrueAccount(returnData));
                intent.putExtra("formal_password", JsonUtil.getPassword(returnData));
                intent.setClass(this, GyUserRegisterInfoActivity.class);
                startActivity(intent);
            }
            //防沉迷拦截，实名认证成功
            presen.setResultData(result);
            // The return skips the code check below, because anti_addict has already reported and
            // closed.
            viewFinish();
            return;
        }else if("pay".equals(requestType)){
            // Pay does not return: after starting registration info (visitor) or recharge
            // (others), both carrying the bundle, it continues into the code check below.
            Bundle bundle = getIntent().getBundleExtra("rechargeInfo");
            Intent intent = new Intent();
            if ("visitor".equals(checkRealNameType))
            {

                intent.putExtra("formal_account", JsonUtil.getTrueAccount(returnData));
                intent.putExtra("formal_password", JsonUtil.getPassword(returnData));
                intent.setClass(this, GyUserRegisterInfoActivity.class);
            }
            else
            {
                intent.setClass(this, GyRechargeActivity.class);
            }
            intent.putExtra("rechargeInfo", bundle);
            startActivity(intent);
        }else if("upgrade".equals(requestType)){
            // Signals success to the upgrade caller, and the code check below then closes the
            // screen.
            Intent intent = new Intent();
            intent.putExtra("success_realname", true);
            setResult(RESULT_OK, intent);
        }

        // pay and upgrade also reach this point. With code 2, login, register and
        // visitorBandingPhoneUpgrade report the result through setResultData, which also closes
        // the screen. All other cases close it and start AntiAddictController.
        if("2".equals(checkRealNameCode)){//未完善信息
            if("login".equals(requestType)||"register".equals(requestType)||"visitorBandingPhoneUpgrade".equals(requestType)){
                presen.setResultData(result);
            }else{
                viewFinish();
                AntiAddictController.getInstance().start();
            }
        } else {//0、1实名认证通过
            viewFinish();
            AntiAddictController.getInstance().start();
        }
    }

    @Override
    public String getRequestType() {
        return requestType;
    }

    /**
     * Returns checkRealNameType, the user type read from the intent, and not a separate login
     * value.
     */
    @Override
    public String getLoginType() {
        return checkRealNameType;
    }


    @Override
    public String getRealNameCode() {
        return checkRealNameCode;
    }


}
