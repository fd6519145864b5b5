/*
 * Presenter for real-name verification. Every path first calls checkIdentity with the name, ID
 * number and request type read from the view. A plain check passes the reply's data and identity
 * type to showNextView. The two upgrade paths instead chain a visitor upgrade by account or by
 * phone, and only after it succeeds save the upgraded account and show the next view. A failure at
 * either step ends the chain.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;

import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.view.interfaces.IGyIdentityCheckActivity;

/**
 * 实名认证；游客转正时认证通过后再升级账号
 */
public class GyIdentityCheckPresen extends GyAccountPresenter {

    private IGyIdentityCheckActivity mView;

    public GyIdentityCheckPresen(IGyIdentityCheckActivity view, Context context) {
        super(view, context);
        mView = view;
    }

    public void personCheckIdentity() {
        checkIdentity(new SuccessListener() {
            @Override
            public void onSuccess(String json) {
                mView.showNextView(JsonUtil.getStringByJson(json, "data"), JsonUtil.getIDTypeByJson(json));
            }
        });
    }

    /**
     * 游客通过账号转正：实名认证后升级
     */
    public void accountUpgradeCheckIdentity(final String account, final String password) {
        checkIdentity(new SuccessListener() {
            @Override
            public void onSuccess(String identityJson) {
                // The token is read when the identity check returns, not when the method is
                // called.
                mAccountModel.visitorUpgradeByAccount(mAccountModel.loadAccountToken(), account, password,
                        upgradeListener(account, identityJson));
            }
        });
    }

    /**
     * 游客通过手机号转正：实名认证后升级
     */
    public void phoneUpgradeCheckIdentity(final String phone, final String smsCode, final String password) {
        checkIdentity(new SuccessListener() {
            @Override
            public void onSuccess(String identityJson) {
                mAccountModel.visitorUpgradeByPhone(mAccountModel.loadAccountToken(), phone, smsCode, password,
                        upgradeListener(phone, identityJson));
            }
        });
    }

    /**
     * 防沉迷未通过实名时清除登录信息
     */
    public void cleanAccount() {
        mAccountModel.cleanAll();
    }

    private void checkIdentity(GyyxModelListener listener) {
        mAccountModel.checkIdentity(mAccountModel.loadAccountToken(), mView.getUserName(), mView.getIdCardNumber(),
                mView.getRequestType(), listener);
    }

    /**
     * Combines two replies: the next view gets data from the identity reply but the identity type
     * from the upgrade reply.
     */
    private GyyxModelListener upgradeListener(final String account, final String identityJson) {
        return new SuccessListener() {
            @Override
            public void onSuccess(String json) {
                visitorUpgradeComplete(account, json);
                mView.showNextView(JsonUtil.getStringByJson(identityJson, "data"), JsonUtil.getIDTypeByJson(json));
            }
        };
    }
}
