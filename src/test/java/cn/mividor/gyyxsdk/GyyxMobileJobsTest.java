/*
 * Drives the GyyxMobile singleton through whole player journeys under Robolectric: init with its
 * terms screen, account login with the phone-binding offer, logout, the exit dialog, statistics
 * and tracking, a game's permission request, and pause, resume and destroy. Each journey follows
 * the screens in the order they are started, clicking views found by their id names, and waits
 * with await for results that arrive off the main thread. Within a test, state carries from step
 * to step: the stored settings, the singleton and the recorders' call lists, whose indices count
 * every callback made so far.
 */
package cn.mividor.gyyxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.reyun.tracking.sdk.Tracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.permission.request.InvisibleActivity;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.activity.GyAccountLoginActivity;
import cn.mividor.gyyxsdk.view.activity.GyAgreeContentActivity;
import cn.mividor.gyyxsdk.view.activity.GyInitFailNotificationActivity;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;
import cn.mividor.gyyxsdk.view.activity.GyPhoneBindingInputPhoneActivity;
import cn.mividor.gyyxsdk.view.floating.GyPrivacyPolicyActivity;

/**
 * Init, account login, logout, exit, statistics and tracking, permissions and the lifecycle, through GyyxMobile
 * and its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GyyxMobileJobsTest extends FeizhuJobSupport {

    /**
     * Starts an init with the accepted key and returns the terms screen it opens; callers must
     * clear ACCEPT_TERMS first, since with an answer already stored init completes at once and
     * starts no terms screen, as the first init() in initChecksTheTerms shows.
     */
    private GyPrivacyPolicyActivity initShowingTerms() throws Exception {
        GyyxMobile.getInstance().init("10086", "feizhu_demo_key", "1", "", "portrait", activity, initRec);
        return next(GyPrivacyPolicyActivity.class);
    }

    @Test
    public void initChecksTheTerms() throws Exception {
        // the terms answered before: complete at once
        init();
        // the server shows the terms: a link opens the signed terms page, agreeing completes init
        InitDataModel settings = new InitDataModel(app);
        // Removing the stored answer is what makes the next init ask again.
        settings.cleanSystemData(SharepreferenceEnum.ACCEPT_TERMS);
        GyPrivacyPolicyActivity terms = initShowingTerms();
        TextView content = (TextView) find(terms, "tv_content");
        Spanned text = (Spanned) content.getText();
        // getSpans(at, at + 1) takes the spans covering the first character of the privacy title;
        // URLSpans are skipped so that only the SDK's own click handlers run, not a plain view
        // intent for a link.
        int at = text.toString().indexOf("《隐私协议》");
        for (ClickableSpan span : text.getSpans(at, at + 1, ClickableSpan.class)) {
            if (!(span instanceof URLSpan)) {
                span.onClick(content);
            }
        }
        GyAgreeContentActivity page = next(GyAgreeContentActivity.class);
        String url = shadowOf((WebView) find(page, "wv_agree_content")).getLastLoadedUrl();
        // The loaded address must begin with the configured privacy-policy base followed by
        // appId=10086&terms=privacy&; the trailing & means more query parameters follow.
        assertTrue(url, url.startsWith(app.getString(R.string.flypig_privacy_policy) + "appId=10086&terms=privacy&"));
        // The test server answers 200 only for a request it accepts, so this checks the full
        // address as built, not just its start.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        click(terms, "btn_privacy_agree");
        assertEquals("close", settings.getSystemData(SharepreferenceEnum.ACCEPT_TERMS));
        // Two completes: the first from the earlier init(), the second from agreeing just now.
        assertEquals(Arrays.asList("complete", "complete"), initRec.calls);
        assertEquals(Arrays.asList("PHONE_STATE", "STORAGE"),
                started(InvisibleActivity.class).getStringArrayListExtra("permission"));
        // The agreement is also reported to the server as a point, which may arrive later, hence
        // await.
        await(() -> recorded("point", "AGREE_USER_PRIVACY"));

        // disagreeing stores "open" and cancels; the process would end there
        settings.cleanSystemData(SharepreferenceEnum.ACCEPT_TERMS);
        // With exitOnCancel set, the cancel callback throws Exit; fail() makes the test break if
        // the disagree click returns normally.
        terms = initShowingTerms();
        initRec.exitOnCancel = true;
        try {
            click(terms, "btn_privacy_disagree");
            fail();
        } catch (Exit exit) {
            assertEquals("open", settings.getSystemData(SharepreferenceEnum.ACCEPT_TERMS));
            // Index 2 is the third init callback, after the two completes above.
            assertEquals("cancel", initRec.calls.get(2));
        }

        // a refused request: the failure screen; retrying runs the check again
        initRec.exitOnCancel = false;
        // A key the server refuses gives the error callback (index 3) and the failure screen
        // instead of the terms.
        GyyxMobile.getInstance().init("10086", "wrong_key", "1", "", "portrait", activity, initRec);
        GyInitFailNotificationActivity failed = next(GyInitFailNotificationActivity.class);
        assertEquals("error", initRec.calls.get(3));
        // The good key is restored and the terms switched off on the server, so the retry's
        // request is accepted and completes without showing the terms again; the fifth callback
        // (index 4) is its result.
        GameParamManager.init("10086", "feizhu_demo_key", "1", "");
        server.termsOpen.put("10086", false);
        click(failed, "btn_init_fail_retry");
        await(() -> initRec.calls.size() == 5);
        assertEquals("complete", initRec.calls.get(4));
    }

    @Test
    public void accountLoginReachesTheGame() throws Exception {
        // The adult id card keeps the play-time control from refusing this login.
        server.addAccount("player01", "secret1", null).idCardNumber = ADULT;
        init().login(loginRec, activity);
        click(next(GyLoginMainActivity.class), "btn_login_main_account");
        GyAccountLoginActivity login = next(GyAccountLoginActivity.class);
        // no account on this device yet: the agreement must be checked first
        click(login, "btn_account_login");
        // With no account stored on the device, the agreement box starts unchecked, so the first
        // tap only shows the reminder toast.
        assertEquals(app.getString(R.string.gy_remind_agree_content_toast_txt), toast());
        await(() -> recorded("point", "LOGIN_UNCHECK_AGREEMENT"));
        click(login, "gy_cb_user_protocol");
        click(login, "btn_account_login");
        // Once agreed, empty fields are refused locally before any request.
        assertEquals("请输入账号", toast());

        type(login, "et_account", "player01");
        type(login, "et_password", "wrong1");
        click(login, "btn_account_login");
        // The server's wrong-password message reaches the player as a toast, so the test waits for
        // that text rather than for a callback.
        await(() -> "账号或密码错误".equals(toast()));
        type(login, "et_password", "secret1");
        click(login, "btn_account_login");
        // no phone yet: binding is offered, skipping it ends the login
        GyPhoneBindingInputPhoneActivity offer = next(GyPhoneBindingInputPhoneActivity.class);
        // The login result is withheld while the binding offer is open; the game hears nothing
        // until it is answered.
        assertTrue(loginRec.calls.isEmpty());
        click(offer, "tv_no_binding");
        await(() -> !loginRec.calls.isEmpty());
        assertEquals(Arrays.asList("complete"), loginRec.calls);
        assertEquals("account", loginRec.bundle.getString("loginType"));
        // The token handed to the game is the one stored by AccountModel.
        assertEquals(new AccountModel(app).loadAccountToken(), loginRec.bundle.getString("token"));
        // The account is saved to the local database, newest at index 0.
        assertEquals("player01", DbHelper.getInstance().getUserInfoList(app).get(0).getAccount());
        View bar = floatingBar();
        // The floating bar appears after login, once its setup has run.
        await(() -> bar.getVisibility() == View.VISIBLE);

        // the account is offered next time, and the agreement is then checked
        GyyxMobile.getInstance().login(loginRec, activity);
        click(next(GyLoginMainActivity.class), "btn_login_main_account");
        login = next(GyAccountLoginActivity.class);
        // The second login fills in the stored account and starts with the agreement checked.
        assertEquals("player01", text(login, "gy_spinner_account_edittext"));
        assertTrue(login.getIsAgreeContent());
    }

    @Test
    public void logoutForgetsTheSessionAndHidesTheBar() throws Exception {
        loggedIn();
        View bar = floatingBar();
        Rec logout = new Rec();
        // Logout answers synchronously: complete is already recorded when the call returns.
        GyyxMobile.getInstance().logout(logout, activity);
        assertEquals(Arrays.asList("complete"), logout.calls);
        assertNull(new AccountModel(app).loadAccountToken());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void exitDialogAnswersTheGame() {
        Rec exit = new Rec();
        GyyxMobile.getInstance().exit(activity, exit);
        // Idling the main looper runs the callbacks that the dialog button posts; positive answers
        // complete and negative answers cancel, in that order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        GyyxMobile.getInstance().exit(activity, exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("complete", "cancel"), exit.calls);
    }

    @Test
    public void statisticsAndTrackingReachTheServer() throws Exception {
        // Tracking.calls is read from this index on, so entries left by earlier setups cannot
        // satisfy the init check below.
        int before = Tracking.calls.size();
        loggedIn();
        // init set the tracking up and reported the start
        assertTrue(Tracking.calls.lastIndexOf("initWithKeyAndChannelId:reyun_key_fate_fantasy,_default_") >= before);
        // A successful login is reported to tracking with the logged-in player's user mask.
        assertTrue(Tracking.calls.contains("setLoginSuccessBusiness:" + server.account("player00").userMask));
        GyyxMobile mobile = GyyxMobile.getInstance();
        mobile.postUserEnterGameLog("r1", "勇者", "10", "s1", "sess1");
        mobile.sendEvent("event_1");
        mobile.sendEvent("event_9");
        mobile.setAdShow("ad1", "video", "top");
        mobile.setAdClick("ad1", "top");
        await(() -> recorded("eventName", "init") && recorded("playerName", "勇者") && recorded("eventName", "event_9")
                && recorded("eventName", "setAdShow") && recorded("eventName", "setAdClick"));
        assertTrue(recorded("playerId", "r1") && recorded("serverId", "s1") && recorded("session", "sess1"));
        // event_1 is neither sent to the server nor tracked, while event_9 is both, as checked on
        // the next line.
        assertFalse(recorded("eventName", "event_1") || Tracking.calls.contains("setEvent:event_1"));
        assertTrue(Tracking.calls.containsAll(Arrays.asList("setEvent:event_9", "setAdShow:ad1,video,top", "setAdClick:ad1,top")));
    }

    @Test
    public void permissionsAskedForTheGame() throws Exception {
        // The full permission name is passed through to the request unchanged.
        ArrayList<String> camera = new ArrayList<>(Arrays.asList("android.permission.CAMERA"));
        GyyxMobile.getInstance().applyPermissionForGame(camera, activity);
        InvisibleActivity ask = next(InvisibleActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(camera, Arrays.asList(request.requestedPermissions));
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted answer ends the invisible screen.
        assertTrue(ask.isFinishing());
    }

    @Test
    public void pauseResumeAndDestroy() throws Exception {
        loggedIn();
        View bar = floatingBar();
        GyyxMobile mobile = GyyxMobile.getInstance();
        mobile.pause();
        // pause hides the bar at once; resume shows it again only after an asynchronous check,
        // hence await.
        assertEquals(View.GONE, bar.getVisibility());
        mobile.resume();
        await(() -> bar.getVisibility() == View.VISIBLE);
        // the bar follows the server's switch
        server.floatingBarOn.put("10086", false);
        mobile.resume();
        await(() -> bar.getVisibility() == View.GONE);

        mobile.destroy();
        // destroy reports exitSdk to tracking; afterwards login refuses with a toast and starts no
        // screen, as if init had never run.
        assertTrue(Tracking.calls.contains("exitSdk:"));
        GyyxMobile.getInstance().login(loginRec, activity);
        assertEquals("请先初始化 sdk", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
