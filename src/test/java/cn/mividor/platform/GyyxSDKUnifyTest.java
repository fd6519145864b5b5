/*
 * Drives the GyyxSDKUnify singleton against local servers started by HostSupport.startServers and
 * PlatformServer.ensureStarted. Each test runs init first and login where needed, and reads the
 * outcome from a Recorder listener's what, bundle or exception. HostSupport plays the player's
 * part on the screens. The platform server's startLogs, orders and gameCallLogs show what reached
 * it. The singleton, the servers and the Utils flags are static, so their state carries from test
 * to test; tests compare against sizes noted first or reset flags in finally.
 */
package cn.mividor.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.mividor.extension.common.Recorder;
import cn.mividor.extension.util.SharePrefHelper;
import cn.mividor.extension.util.Utils;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.permission.request.InvisibleActivity;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.HostSupport;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.feizhu.FeizhuServer;
import standin.platform.PlatformServer;

/**
 * The unified layer through GyyxSDKUnify as FZSdkApi and GyyxSdk call it, against the feizhu and platform
 * stand-ins: init, login, logout, recharge, exit, hasMethods, pass-throughs and the lifecycle. The player's
 * part on the feizhu screens is played as HostSupport plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class GyyxSDKUnifyTest {
    /**
     * The same instance in every test, so its state outlives each test.
     */
    private final GyyxSDKUnify unify = GyyxSDKUnify.getInstance();
    /**
     * Its recorded lists grow over the whole run, so a test reads only the entries added after it
     * noted their size.
     */
    private final PlatformServer platform = PlatformServer.ensureStarted();
    private Activity activity;

    @Before
    public void setUp() {
        HostSupport.startServers();
        // A fresh started activity per test, used as the SDK's context and as the source of
        // started intents.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // terms accepted earlier: the feizhu init completes at once
        new InitDataModel(activity).saveSystemData(SharepreferenceEnum.ACCEPT_TERMS, "close");
    }

    /**
     * Returns the awaited recorder so callers can read what, bundle or exception.
     */
    private Recorder init() throws Exception {
        Recorder init = new Recorder();
        unify.init(activity, init);
        return init.await();
    }

    private Recorder login() throws Exception {
        Recorder login = new Recorder();
        unify.login(activity, login);
        // The account login is played on the screen opened by unify.login before its result is
        // awaited.
        HostSupport.accountLogin();
        return login.await();
    }

    /**
     * Drains the activity's started-intent queue inside the wait condition until it meets an
     * intent for the class that carries the extra. Intents that do not match are consumed, so a
     * later call sees only later starts.
     */
    private Intent started(final Class<?> activityClass, final String extra) throws Exception {
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        final Intent[] found = new Intent[1];
        Recorder.waitUntil(() -> {
            for (Intent intent; found[0] == null && (intent = shadow.getNextStartedActivity()) != null; ) {
                if (activityClass.getName().equals(intent.getComponent().getClassName()) && intent.hasExtra(extra)) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void initFetchesFingerprintRunsFeizhuInitAndSendsStartLog() throws Exception {
        // Noted first, so the check below reads only the log sent by this init.
        int logs = platform.startLogs.size();

        assertEquals("complete", init().what);
        String fingerprint = SharePrefHelper.getStringFromSp(activity, "gyyxsdk_info", "finger_print");
        assertFalse(TextUtils.isEmpty(fingerprint));
        // The fingerprint saved under "gyyxsdk_info" is the one GameParamManager hands out.
        assertEquals(fingerprint, GameParamManager.getGlfp());
        // The start log arrives later than init's completion, so the test waits for a new entry.
        Recorder.waitUntil(() -> platform.startLogs.size() > logs);
        assertEquals("10086", platform.startLogs.get(logs).get("app_id"));
    }

    @Test
    public void loginBeforeInitDoneIsRefusedWithEmptyError() throws Exception {
        init();
        // Cancelling through the init listener leaves init not done, so the login below is refused
        // at once and is read without await.
        ListenerManager.getInitListener().onCancel(); // terms refused: init not done
        Recorder login = new Recorder();
        unify.login(activity, login);

        assertEquals("error", login.what);
        // The refusal carries an empty bundle and shows a toast with the text below.
        assertTrue(login.bundle.isEmpty());
        assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginUploadsTheFeizhuTokenAndGivesIt() throws Exception {
        init();
        Recorder login = login();

        assertEquals("complete", login.what);
        // The token given to the game is the one AccountModel stored.
        assertEquals(new AccountModel(activity).loadAccountToken(), login.bundle.getString("token"));
    }

    @Test
    public void logoutAndSdkLogoutReachTheGame() throws Exception {
        init();
        Recorder sdkLogout = new Recorder();
        // Registered before login, so the floating bar's logout reaches this recorder.
        unify.setExtendListener("logout", sdkLogout);
        login();
        Recorder logout = new Recorder();
        unify.logout(activity, logout);

        assertEquals("complete", logout.await().what);
        // Logout completes with a null bundle.
        assertNull(logout.bundle);
        // Calling the stored logout listener directly acts as the logout from the floating bar.
        ListenerManager.getLogoutListener().onComplete(null); // logout from the floating bar
        assertEquals("complete", sdkLogout.await().what);
    }

    @Test
    public void rechargeHandsThePayIdToFeizhuAndReportsItsOutcome() throws Exception {
        init();
        login();
        Recorder recharge = new Recorder();
        Map<String, String> ext = new HashMap<>();
        ext.put("gameRoleID", "r1");
        // A price of 6.0 and a count of 2 are handed on as PAY_SINGLE_PRICE 12.0 and PAY_NUM 2,
        // and a paid order reports "rmb_yuan" as "12.0".
        unify.recharge(activity, "alipay", "钻石", 6.0, 2, "game-order-1", "ext", ext, recharge);

        // HostSupport.pay gives the pay screen; its rechargeInfo bundle carries the order. That
        // order is left unpaid, so the recharge ends in "error".
        Bundle pay = HostSupport.pay().getIntent().getBundleExtra("rechargeInfo"); // left unpaid
        assertEquals("error", recharge.await().what);
        assertFalse(TextUtils.isEmpty(recharge.bundle.getString("err_message")));
        String orderNo = pay.getString("PAY_ORDER");
        // PAY_ORDER is the platform order number, recorded by the platform server with the game's
        // order.
        assertEquals("game-order-1", platform.orders.get(orderNo).get("game_order"));
        FeizhuServer feizhu = FeizhuServer.ensureStarted();
        assertEquals(feizhu.userIdOfToken(new AccountModel(activity).loadAccountToken()), pay.getString("PAY_USER_ID"));
        assertEquals(12.0, pay.getDouble("PAY_SINGLE_PRICE"), 0);
        assertEquals(2, pay.getInt("PAY_NUM"));
        assertEquals("钻石", pay.getString("PAY_ITEM_NAME"));

        // Cleared so the earlier "error" cannot be read as this recharge's result.
        recharge.what = null;
        unify.recharge(activity, "alipay", "钻石", 6.0, 2, "game-order-1", "ext", ext, recharge);
        orderNo = HostSupport.pay().getIntent().getBundleExtra("rechargeInfo").getString("PAY_ORDER");
        // the test pays the feizhu order before its query is handed on: the main looper is not idled here
        for (long end = System.currentTimeMillis() + 10000; feizhu.orders.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Marks every order paid, the first one included.
        for (FeizhuServer.Order order : feizhu.orders.values()) {
            order.paid = true;
        }
        assertEquals("complete", recharge.await().what);
        // On success the bundle gives the platform order number, the game's order number and the
        // amount as text.
        assertEquals(orderNo, recharge.bundle.getString("gyyx_order_no"));
        assertEquals("game-order-1", recharge.bundle.getString("game_order_no"));
        assertEquals("12.0", recharge.bundle.getString("rmb_yuan"));
    }

    @Test
    public void payIdWithoutUserIdEndsInException() throws Exception {
        init(); // nobody logged in since: the platform's answer has no user_id
        Recorder recharge = new Recorder();
        unify.recharge(activity, "alipay", "钻石", 6.0, 1, "game-order-2", "ext", new HashMap<String, String>(), recharge);

        // The missing user_id ends the recharge in "exception" carrying a JSONException.
        assertEquals("exception", recharge.await().what);
        assertTrue(recharge.exception instanceof JSONException);
    }

    @Test
    public void exitConfirmedCompletes() throws Exception {
        init();
        Recorder exit = new Recorder();
        unify.exit(activity, exit);
        // The exit dialog is posted, so the looper is idled before its positive button is clicked.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("complete", exit.await().what);
    }

    @Test
    public void hasMethodsFollowsDebugFlagAndIsLogged() throws Exception {
        init();
        String[] methods = {"exit", "usercenter", "logout"};
        // Turns on the logging of game calls to the platform; it is static, so finally resets it.
        Utils.isUploadGameCallSdkFlag = true;
        try {
            Utils.isDebug = true;
            // With isDebug true each of the three methods is reported present; with it false, none
            // is.
            assertArrayEquals(new boolean[]{true, true, true}, unify.hasMethods(methods));
            Utils.isDebug = false;
            assertArrayEquals(new boolean[]{false, false, false}, unify.hasMethods(methods));
        } finally {
            Utils.isUploadGameCallSdkFlag = false;
        }
        // The game-call log arrives later, so the test waits until the usercenter call appears.
        Recorder.waitUntil(() -> platform.gameCallLogs.toString().contains("method=usercenter"));
    }

    @Test
    public void eventsAdsAndPermissionsArePassedOn() throws Exception {
        init();
        unify.sendEvent("event_3");
        unify.setAdShow("ad1", "video", "home");
        unify.setAdClick("ad1", "home");
        ArrayList<String> permissions = new ArrayList<>(Arrays.asList("PHONE_STATE"));
        unify.applyForPermission(permissions, activity);

        Intent intent = started(InvisibleActivity.class, "permission");
        // The init also asks for permissions, and its request is marked by an "init" extra; those
        // starts are skipped.
        while (intent.hasExtra("init")) { // the feizhu init's own first request
            intent = started(InvisibleActivity.class, "permission");
        }
        assertEquals(permissions, intent.getStringArrayListExtra("permission"));
    }

    @Test
    public void lifecycleReachesFeizhu() throws Exception {
        init();
        login();
        View bar = HostSupport.floatingBar(activity);
        unify.pause();
        // Pause hides the floating bar; resume shows it again, but later, so that step is waited
        // for.
        assertEquals(View.GONE, bar.getVisibility());
        unify.resume(activity);
        Recorder.waitUntil(() -> bar.getVisibility() == View.VISIBLE);

        GyyxMobile mobile = GyyxMobile.getInstance();
        unify.destroy();

        // After destroy, GyyxMobile.getInstance returns a new instance.
        assertNotSame(mobile, GyyxMobile.getInstance());
    }
}
