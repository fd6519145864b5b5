/*
 * Job tests that drive GyyxMobile as a game does, against the test server. Each test sets server
 * state, such as accounts, the anti-addiction switch per app id, real-name modes keyed by app id
 * and purpose, or a fixed time. It then starts a login or a recharge and walks each opened screen
 * with next, type and click by resource name. Outcomes are read from the Rec listeners, the
 * server's records, toasts and the account data stored on the device.
 */
package cn.mividor.gyyxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.reyun.tracking.sdk.Tracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.view.activity.GyAccountLoginActivity;
import cn.mividor.gyyxsdk.view.activity.GyAccountRegisterActivity;
import cn.mividor.gyyxsdk.view.activity.GyFindPasswordNewPasswordActivity;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;
import cn.mividor.gyyxsdk.view.activity.GyPhoneBindingInputPasswordActivity;
import cn.mividor.gyyxsdk.view.activity.GyPhoneBindingInputPhoneActivity;
import cn.mividor.gyyxsdk.view.activity.GyPictureVerificationActivity;
import cn.mividor.gyyxsdk.view.activity.GyRealNameCheckRechargeActivity;
import cn.mividor.gyyxsdk.view.activity.GyRechargeActivity;
import cn.mividor.gyyxsdk.view.activity.GyUserRegisterInfoActivity;
import cn.mividor.gyyxsdk.view.floating.GyFloatVisitorsPositiveAccountActivity;
import cn.mividor.gyyxsdk.view.floating.GyFloatVisitorsPositivePhoneActivity;

/** Visitor login, register, password recovery, phone binding, real name, anti-addiction, floating bar, recharge. */
@RunWith(RobolectricTestRunner.class)
public class GyyxMobileAccountJobsTest extends FeizhuJobSupport {
    /**
     * A second listener, used as the logout listener or as the recharge listener.
     */
    private final Rec other = new Rec();

    /** a visitor on this device, logged in after closing the optional real-name check */
    private void visitorLoggedIn() throws Exception {
        init().login(loginRec, activity);
        click(next(GyLoginMainActivity.class), "btn_login_main_visitor");
        GyIdentityCheckActivity check = next(GyIdentityCheckActivity.class);
        // The visitor's check opens as anti_addict with code 1, and closing it still lets the
        // login complete, as the assertion after the click shows.
        assertEquals("anti_addict", lastIntent.getStringExtra("requestType"));
        assertEquals("1", lastIntent.getStringExtra("checkRealNameCode"));
        click(check, "iv_identity_close");
        assertEquals(Arrays.asList("complete"), loginRec.calls);
    }

    @Test
    public void visitorLoginAndCancel() throws Exception {
        visitorLoggedIn();
        assertEquals("visitor", loginRec.bundle.getString("loginType"));
        // The visitor account is the first user saved in the local database, and the server marks
        // it as a visitor.
        String account = DbHelper.getInstance().getUserInfoList(app).get(0).getAccount();
        assertTrue(server.account(account).visitor);
        // The token handed to the game equals the one saved on the device.
        assertEquals(new AccountModel(app).loadAccountToken(), loginRec.bundle.getString("token"));

        GyyxMobile.getInstance().login(loginRec, activity);
        // A second login closed on the main screen adds cancel after the first complete.
        click(next(GyLoginMainActivity.class), "tv_login_main_close");
        assertEquals(Arrays.asList("complete", "cancel"), loginRec.calls);
    }

    @Test
    public void registerLogsIn() throws Exception {
        // Anti-addiction off and register mode 0 let the registration finish without any identity
        // check.
        server.antiAddictOn.put("10086", false);
        server.realNameModes.put("10086/register", "0");
        init().login(loginRec, activity);
        click(next(GyLoginMainActivity.class), "tv_login_main_register");
        GyAccountRegisterActivity register = next(GyAccountRegisterActivity.class);
        type(register, "et_account", "newuser01");
        type(register, "et_password", "secret1");
        click(register, "gy_cb_user_protocol");
        click(register, "btn_account_register");
        await(() -> !loginRec.calls.isEmpty());
        assertEquals("account", loginRec.bundle.getString("loginType"));
        assertEquals("secret1", server.account("newuser01").password);
        // The register screen finishes once the login has reached the game.
        assertTrue(register.isFinishing());
    }

    @Test
    public void passwordRecoveryWithPictureAndSmsCodes() throws Exception {
        server.addAccount("player05", "secret1", "13800000005").idCardNumber = ADULT;
        // For this phone the server demands a picture code before it sends the SMS code.
        server.requireCaptcha("13800000005");
        init().login(loginRec, activity);
        click(next(GyLoginMainActivity.class), "btn_login_main_account");
        click(next(GyAccountLoginActivity.class), "gy_tv_forget_password");
        GyFindPasswordNewPasswordActivity find = next(GyFindPasswordNewPasswordActivity.class);
        type(find, "et_account", "player05");
        click(find, "gy_btn_check_code");
        // the server asks for the picture first
        GyPictureVerificationActivity picture = next(GyPictureVerificationActivity.class);
        await(() -> ((ImageView) find(picture, "iv_picture_code")).getDrawable() != null);
        // The picture code is read from the server for the cookie of the last picture it served.
        type(picture, "et_picture_code", server.pictureCode(server.lastPictureCookie));
        click(picture, "btn_picture_confirm");
        // The test built each screen itself, so the picture screen's result is handed to the
        // find-password screen by hand under request code 11.
        shadowOf(find).receiveResult(lastIntent, 11, shadowOf(picture).getResultIntent());
        // sent: the button counts down
        await(() -> !find(find, "gy_btn_check_code").isClickable());

        type(find, "et_check_code", server.lastSmsCode("13800000005"));
        type(find, "et_new_password", "secret5");
        click(find, "gy_cb_user_protocol");
        click(find, "btn_update_password");
        await(find::isFinishing);
        assertEquals("密码修改成功，请重新登录", toast());

        // Logging in with the new password proves the change reached the server.
        accountLogin("player05", "secret5");
        await(() -> !loginRec.calls.isEmpty());
        assertEquals("complete", loginRec.calls.get(0));
    }

    @Test
    public void phoneBindingAfterLogin() throws Exception {
        // A null phone leaves the account unbound, so the login is followed by the phone binding
        // offer.
        server.addAccount("player06", "secret1", null).idCardNumber = ADULT;
        init();
        accountLogin("player06", "secret1");
        GyPhoneBindingInputPhoneActivity offer = next(GyPhoneBindingInputPhoneActivity.class);
        type(offer, "et_account", "13800000006");
        click(offer, "btn_phone_binding");
        GyPhoneBindingInputPasswordActivity code = next(GyPhoneBindingInputPasswordActivity.class);
        // The mask keeps the first three and last four digits, so 13800000006 shows as
        // 138****0006.
        assertEquals("验证码已发送至 138****0006", text(code, "tv_binding_phone_mask"));
        type(code, "et_binding_sms_code", server.lastSmsCode("13800000006"));
        click(code, "btn_binding_confirm");
        await(() -> !loginRec.calls.isEmpty());
        assertEquals("account", loginRec.bundle.getString("loginType"));
        assertEquals("13800000006", server.account("player06").phone);
        // The code screen ends with result 10000; fed to the offer screen, that result closes it
        // too.
        assertEquals(10000, shadowOf(code).getResultCode());
        shadowOf(offer).receiveResult(lastIntent, 10000, null);
        assertTrue(offer.isFinishing() && code.isFinishing());
        // The binding also sends a statistics record with point ALREADY_BIND_PHONE.
        await(() -> recorded("point", "ALREADY_BIND_PHONE"));
    }

    @Test
    public void realNameCheckForLoginRegisterAndVisitor() throws Exception {
        // login, may skip: the game is already in when the check opens
        server.antiAddictOn.put("10086", false);
        // Without an id card number, the account gets the real-name check after login.
        server.addAccount("player07", "secret1", "13800000007");
        init();
        accountLogin("player07", "secret1");
        GyIdentityCheckActivity check = next(GyIdentityCheckActivity.class);
        assertEquals("login", lastIntent.getStringExtra("requestType"));
        // In this mode the game already has its login before the check opens.
        assertEquals(Arrays.asList("complete"), loginRec.calls);
        // A wrong id number is refused with a toast, and the check stays open for the next try.
        realName(check, "110105199003070018");
        await(() -> "身份证号码不正确".equals(toast()));
        realName(check, ADULT);
        await(check::isFinishing);
        assertEquals(ADULT, server.account("player07").idCardNumber);

        // register, must: the game hears of the login only once the check passed
        server.realNameModes.put("10086/register", "2");
        GyyxMobile.getInstance().login(loginRec, activity);
        click(next(GyLoginMainActivity.class), "tv_login_main_register");
        GyAccountRegisterActivity register = next(GyAccountRegisterActivity.class);
        type(register, "et_account", "newuser07");
        type(register, "et_password", "secret1");
        click(register, "btn_account_register");
        check = next(GyIdentityCheckActivity.class);
        assertEquals("2", lastIntent.getStringExtra("checkRealNameCode"));
        // Mode 2 holds the login back: only the earlier complete is recorded until the check
        // passes.
        assertEquals(1, loginRec.calls.size());
        realName(check, ADULT);
        await(() -> loginRec.calls.size() == 2);

        // anti_addict for a visitor: the check turns it into a formal account, shown once
        server.antiAddictOn.remove("10086");
        GyyxMobile.getInstance().login(loginRec, activity);
        click(next(GyLoginMainActivity.class), "btn_login_main_visitor");
        realName(next(GyIdentityCheckActivity.class), ADULT);
        GyUserRegisterInfoActivity info = next(GyUserRegisterInfoActivity.class);
        // The visitor's new formal account name comes in the intent, and its password is read back
        // from the server to check the screen.
        String account = lastIntent.getStringExtra("formal_account");
        assertEquals("账号：" + account, text(info, "tv_formal_account"));
        assertEquals("密码：" + server.account(account).password, text(info, "tv_formal_password"));
        assertFalse(server.account(account).visitor);
        // The third complete arrives before the info screen is confirmed.
        assertEquals(3, loginRec.calls.size());
        click(info, "btn_register_info_confirm");
        assertTrue(info.isFinishing());
    }

    @Test
    public void antiAddictionGateAndOnlineLimit() throws Exception {
        // a minor at night: the gate closes the login
        server.addAccount("minor008", "secret1", "13800000008").idCardNumber = "110105201501010017";
        Calendar night = Calendar.getInstance();
        night.set(Calendar.HOUR_OF_DAY, 23);
        // The server's clock is fixed at 23:00 today for the gate check.
        server.fixedTime = night.getTimeInMillis();
        init();
        accountLogin("minor008", "secret1");
        await(() -> !loginRec.calls.isEmpty());
        assertEquals("登录异常", loginRec.error.getError());
        // The refused login stores no token.
        assertNull(new AccountModel(app).loadAccountToken());

        // a trial player near today's limit: logged out at the limit
        server.fixedTime = 0;
        // player08 has no id card number and already 3500 online seconds, so this login runs as a
        // trial player near the limit.
        server.addAccount("player08", "secret1", "13800000009");
        server.setOnlineSeconds("player08", 3500);
        GyyxMobile.getInstance().setLogoutListener(other);
        accountLogin("player08", "secret1");
        click(next(GyIdentityCheckActivity.class), "iv_identity_close");
        // This is index 1 because index 0 holds the minor's refused login.
        assertEquals("complete", loginRec.calls.get(1));
        // the 1-minute tip is set for 40 s from now
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 30000);
        // A tip at about 40 s, one minute before the limit, puts the logout near 100 s, which fits
        // a 3600 s limit over the 3500 s already played; 99 s of idling stays short of it and 2
        // more pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertTrue(other.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("complete"), other.calls);
        // Being logged out at the limit clears the stored token.
        assertNull(new AccountModel(app).loadAccountToken());
    }

    @Test
    public void floatingBarUpgradesAVisitorThenLogsOut() throws Exception {
        // Upgrade mode 2 makes the server require the real name during the visitor upgrade.
        server.realNameModes.put("10086/upgrade", "2");
        visitorLoggedIn();
        GyyxMobile.getInstance().setLogoutListener(other);
        floatingBar().performClick();
        // The bar opens the phone upgrade screen; this link switches to the account upgrade.
        click(next(GyFloatVisitorsPositivePhoneActivity.class), "tv_account_positive");
        GyFloatVisitorsPositiveAccountActivity upgrade = next(GyFloatVisitorsPositiveAccountActivity.class);
        type(upgrade, "et_visitors_positive_account", "formal09");
        type(upgrade, "et_visitors_positive_password", "secret9");
        click(upgrade, "btn_float_positive_confirm");
        // the server asks for the real name first
        GyIdentityCheckActivity check = next(GyIdentityCheckActivity.class);
        assertEquals("upgrade", lastIntent.getStringExtra("requestType"));
        realName(check, ADULT);
        await(check::isFinishing);
        assertEquals("升级成功", toast());
        // The check's result is handed back by hand, and the upgrade screen finishes on RESULT_OK.
        shadowOf(upgrade).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(check).getResultIntent());
        assertTrue(upgrade.isFinishing());
        // After the upgrade the device stores the account login type.
        assertEquals("account", new AccountModel(app).loadLoginType());
        assertEquals("secret9", server.account("formal09").password);

        // now a formal account: the bar offers logout
        floatingBar().performClick();
        // The positive button confirms the logout, which the logout listener reports as complete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !other.calls.isEmpty());
        assertEquals(Arrays.asList("complete"), other.calls);
    }

    @Test
    public void rechargeUnpaidOrCancelled() throws Exception {
        // an account without real name: the payment asks for it
        server.antiAddictOn.put("10086", false);
        // Anti-addiction off and login mode 0 let the login complete without a check, so the real
        // name is first asked for at payment.
        server.realNameModes.put("10086/login", "0");
        server.addAccount("player10", "secret1", "13800000010");
        init();
        accountLogin("player10", "secret1");
        await(() -> !loginRec.calls.isEmpty());
        Bundle order = new Bundle();
        order.putString("PAY_ORDER", "p1");
        order.putDouble("PAY_SINGLE_PRICE", 6);
        order.putString("PAY_ITEM_NAME", "60钻石");
        order.putInt("PAY_NUM", 1);
        GyyxMobile.getInstance().recharge(order, other, activity);
        next(GyRealNameCheckRechargeActivity.class);
        GyIdentityCheckActivity check = next(GyIdentityCheckActivity.class);
        assertEquals("pay", lastIntent.getStringExtra("requestType"));
        realName(check, ADULT);
        GyRechargeActivity pay = next(GyRechargeActivity.class);
        assertEquals("商品：60钻石", text(pay, "tv_recharge_item"));
        // The double price 6 is shown as 6.0.
        assertEquals("金额：6.0元", text(pay, "tv_recharge_price"));
        click(pay, "btn_recharge_pay");
        await(() -> !other.calls.isEmpty());
        // The pay press ends in an error, yet the server has still recorded the order with its
        // item name, and the tracking library has received a setOrder call.
        assertEquals("支付失败", other.error.getError());
        assertEquals("60钻石", server.orders.values().iterator().next().itemName);
        assertTrue(Tracking.calls.toString().contains("setOrder:"));

        // closing the payment cancels it
        GyyxMobile.getInstance().recharge(order, other, activity);
        // The real name is now on file, so the second payment goes from this screen straight to
        // the pay screen.
        next(GyRealNameCheckRechargeActivity.class);
        click(next(GyRechargeActivity.class), "tv_recharge_close");
        // Closing the pay screen adds cancel after the earlier error.
        assertEquals(Arrays.asList("error", "cancel"), other.calls);
    }
}
