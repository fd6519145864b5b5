/*
 * Presenter for upgrading a visitor to a formal account from the floating menu. checkParameters
 * validates the input. visitorRealNameCheck asks BasePresenter for a real-name check of type
 * "upgrade", and the outcome comes back through the listener methods here: unOpenRealName or the
 * identity-check page. The upgrade itself uses the stored visitor token, and on success it saves
 * the formal account and closes the page.
 */
package cn.mividor.gyyxsdk.presenter.floating;

import android.content.Context;

import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.presenter.account.GyAccountPresenter;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.interfaces.IFloatVisitorsPositiveAccountView;

/**
 * 游客转正：正式账号
 */
public class GyFloatVisitorPositiveAccountPresenter extends GyAccountPresenter implements BasePresenter.GyIdentityCheckListener {

    private IFloatVisitorsPositiveAccountView mView;

    public GyFloatVisitorPositiveAccountPresenter(IFloatVisitorsPositiveAccountView view, Context context) {
        super(view, context);
        mView = view;
    }

    public void setCheckBoxSelectState() {
        mView.setCheckBoxNeedFirstSelect();
    }

    /**
     * 开启手机登录时才提供“手机号升级”入口
     */
    public void programAccountOrPhonePositive() {
        if (GyConstants.getInstance().containsLoginType("phone")) {
            mView.showAccountUpgradeByPhoneVisible();
        } else {
            mView.showAccountUpgradeByPhoneGone();
        }
    }

    public boolean checkParameters(String account, String password, boolean agreeChecked) {
        // The checks run in the order agreement, account, password, so at most one toast appears
        // per call.
        return checkAgreement(agreeChecked)
                && !isEmptyWithToast(account, "请输入账号") && !isEmptyWithToast(password, "请输入密码");
    }

    /**
     * 转正前的实名检测
     */
    public void visitorRealNameCheck() {
        programRealNameCheck("upgrade", this);
    }

    public void personVisitorsPositiveAccount(final String account, String password) {
        // account is final so the listener can save it with the reply. The password is not trimmed
        // here.
        mAccountModel.visitorUpgradeByAccount(mAccountModel.loadAccountToken(), account, password, new SuccessListener() {
            @Override
            public void onSuccess(String json) {
                visitorUpgradeComplete(account, json);
                mBaseView.viewFinish();
            }
        });
    }

    @Override
    public void unOpenOrAlreadyRealName() {
        mView.unOpenRealName();
    }

    @Override
    public void turnIdentityCheckActivity(String loginType, String checkRealNameType, String requestType) {
        mView.showIdentityCheckActivity(loginType, checkRealNameType, requestType);
    }

    @Override
    public void showrechargeActivity() {
    }

    @Override
    public void onFile(String desc) {
        // BaseModel 已提示失败信息
    }
}
