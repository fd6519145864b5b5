/*
 * Presenter for upgrading a visitor by phone from the floating menu. It shows the account-upgrade
 * entry only when account login is enabled. It sends visitor_upgrade SMS codes, falling back to a
 * captcha when asked, and validates input before the upgrade. The real-name check is started with
 * "upgrade", and its outcome comes back through the GyIdentityCheckListener methods. The upgrade
 * uses the stored visitor token, and on success it saves the formal account and closes the page.
 */
package cn.mividor.gyyxsdk.presenter.floating;

import android.content.Context;

import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.presenter.account.GyAccountPresenter;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.interfaces.IFloatVisitorsPositivePhoneView;

/**
 * 游客转正：手机号
 */
public class GyFloatVisitorPositivePhonePresenter extends GyAccountPresenter implements BasePresenter.GyIdentityCheckListener {

    private static final String SMS_TYPE = "visitor_upgrade";
    private IFloatVisitorsPositivePhoneView mView;

    public GyFloatVisitorPositivePhonePresenter(IFloatVisitorsPositivePhoneView view, Context context) {
        super(view, context);
        mView = view;
    }

    /**
     * 开启账号登录时才提供“账号升级”入口
     */
    public void showByAccountUpgrade() {
        // The entry's visibility follows the configured login types, so a game without account
        // login offers only the phone path.
        if (GyConstants.getInstance().containsLoginType("account")) {
            mView.setByAccountUpgradeVisible();
        } else {
            mView.setByAccountUpgradeGone();
        }
    }

    public void setCheckBoxSelectState() {
        mView.setCheckBoxNeedFirstSelect();
    }

    public void personSendSmsCode(String phone) {
        if (!isEmptyWithToast(phone, "请输入手机号")) {
            sendSmsCode(phone.trim(), SMS_TYPE, null, null);
        }
    }

    /**
     * 图形验证码页返回后带验证码重新发送
     */
    public void personSendSmsNumber(String phone, String cookie, String captchaCode) {
        sendSmsCode(phone.trim(), SMS_TYPE, cookie, captchaCode);
    }

    public boolean checkParameters(String verCode, String password, String phone, boolean agreeChecked) {
        // The checks run in the order agreement, phone, code, password, which differs from the
        // parameter order. The first failure ends the chain with its own toast.
        return checkAgreement(agreeChecked) && !isEmptyWithToast(phone, "请输入手机号")
                && !isEmptyWithToast(verCode, "请输入验证码") && !isEmptyWithToast(password, "请输入密码");
    }

    /**
     * 转正前的实名检测
     */
    public void visitorRealNameCheck() {
        programRealNameCheck("upgrade", this);
    }

    public void personVisitorsPositivePhone(String verCode, String password, final String phone) {
        // The parameters arrive as code, password, phone, but the model takes phone first. Keep
        // this mapping when editing either side.
        mAccountModel.visitorUpgradeByPhone(mAccountModel.loadAccountToken(), phone, verCode, password, new SuccessListener() {
            @Override
            public void onSuccess(String json) {
                visitorUpgradeComplete(phone, json);
                mBaseView.viewFinish();
            }
        });
    }

    @Override
    protected void showPictureVerificationView() {
        mView.showPictureVerificationView();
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
