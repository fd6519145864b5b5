/*
 * Headless gate before payment: it sets no layout, checks for a login token, then runs
 * BasePresenter.programRealNameCheck with request type "pay" and itself as the listener. Each
 * listener callback either opens the recharge page or the identity-check page with the same
 * rechargeInfo bundle, or reports failure to the recharge listener. Every callback finishes this
 * activity.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.interfaces.IGyBaseView;

/**
 * 支付前的实名检测（无界面）：需要实名时转到实名认证页，否则转到支付页
 */
public class GyRealNameCheckRechargeActivity extends GyBaseActivity implements IGyBaseView, BasePresenter.GyIdentityCheckListener {

    private Bundle mRechargeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRechargeInfo = getIntent().getBundleExtra("rechargeInfo");
        // 未登录时没有 token，实名检测会回调登录监听，所以先拦下
        if (TextUtils.isEmpty(new AccountModel(this).loadAccountToken())) {
            showToastMsg("请先登录");
            ListenerManager.getRechargeListener().onError(new GyyxError("支付失败", "未登录"));
            finish();
            return;
        }
        new BasePresenter(this, this).programRealNameCheck("pay", this);
    }

    @Override
    public void unOpenOrAlreadyRealName() {
        showrechargeActivity();
    }

    @Override
    public void turnIdentityCheckActivity(String loginType, String checkRealNameType, String requestType) {
        Intent intent = new Intent(this, GyIdentityCheckActivity.class);
        // Keys shift here: loginType is stored under "checkRealNameType" and checkRealNameType
        // under "checkRealNameCode".
        intent.putExtra("checkRealNameType", loginType);
        intent.putExtra("checkRealNameCode", checkRealNameType);
        intent.putExtra("requestType", requestType);
        intent.putExtra("rechargeInfo", mRechargeInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void showrechargeActivity() {
        Intent intent = new Intent(this, GyRechargeActivity.class);
        intent.putExtra("rechargeInfo", mRechargeInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFile(String desc) {
        ListenerManager.getRechargeListener().onError(new GyyxError("支付失败", "实名检测失败"));
        finish();
    }
}
