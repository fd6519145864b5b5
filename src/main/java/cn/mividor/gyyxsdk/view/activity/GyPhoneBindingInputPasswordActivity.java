/*
 * Second step of phone binding. It sends the stored account token, the phone passed in by the
 * previous screen and the typed SMS code to AccountModel.bindPhone. On success it saves the
 * returned phone mask, sets result 10000 for the caller and hands the flow to
 * BasePresenter.programCallBackSuccess, which continues real-name checking through this activity's
 * IGyBaseView methods. The page itself stays open until that flow closes it. A failed bind leaves
 * the page as it is, so the code can be retyped.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.view.interfaces.IGyBaseView;

/**
 * 绑定手机：输入短信验证码。绑定成功后继续实名检测/登录完成，并以 10000 关闭输入手机号页
 */
public class GyPhoneBindingInputPasswordActivity extends GyBaseActivity implements IGyBaseView {

    private EditText mEtSmsCode;
    private String mPhone;
    private String mRequestType;
    private AccountModel mAccountModel;
    private BasePresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_phone_binding_input_password"));
        mAccountModel = new AccountModel(this);
        mPresenter = new BasePresenter(this, this);
        mPhone = getIntent().getStringExtra("phoneOrAccount");
        // Read once here and passed unchanged as the second argument of programCallBackSuccess
        // after a successful bind.
        mRequestType = getIntent().getStringExtra("real_name_turn_flag");
        TextView tvPhoneMask = findViewById(RHelper.getIdResIDByName(this, "tv_binding_phone_mask"));
        tvPhoneMask.setText(String.format(RHelper.getStringResNameByName(this, "gy_binding_code_sent_txt"),
                getIntent().getStringExtra("phoneMask")));
        mEtSmsCode = findViewById(RHelper.getIdResIDByName(this, "et_binding_sms_code"));
        findViewById(RHelper.getIdResIDByName(this, "tv_binding_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "btn_binding_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    private void bindPhone() {
        mAccountModel.bindPhone(mAccountModel.loadAccountToken(), mPhone, mEtSmsCode.getText().toString().trim(), new GyyxModelListener() {
            @Override
            public void onSuccess(String json) {
                mAccountModel.savePhoneMask(JsonUtil.getPhoneMaskByJson(json));
                // Set before the presenter runs, so whichever later finish closes this page
                // already carries 10000 back to its caller.
                setResult(10000);
                // 与“暂不绑定”相同，继续实名检测；实名流程结束时由 viewFinish 关闭本页
                String loginUserType = "visitor".equals(JsonUtil.getIDTypeByJson(json)) ? "visitor" : "feizhu";
                // loginUserType above is "visitor" only when the returned ID type equals
                // "visitor"; any other or missing value gives "feizhu".
                mPresenter.programCallBackSuccess(loginUserType, mRequestType);
            }

            @Override
            public void onFail(int code, String body) {
                // BaseModel 已提示失败信息
            }
        });
    }
}
