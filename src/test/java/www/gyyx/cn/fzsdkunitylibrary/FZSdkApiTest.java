/*
 * Calls FZSdkApi's static methods from a plain Activity that plays the Unity game, and checks the
 * messages UnityPlayer records. It also checks toasts, Tracking calls and what the servers stored.
 * setUp starts the servers and records how many Unity messages exist; HostSupport.unity then finds
 * the first later message for a named callback and returns its argument. Most tests call init
 * first, which must agree to the privacy terms before callBackForInitSuccess arrives with an empty
 * argument.
 */
package www.gyyx.cn.fzsdkunitylibrary;

import static org.cocos2dx.javascript.HostSupport.accountLogin;
import static org.cocos2dx.javascript.HostSupport.click;
import static org.cocos2dx.javascript.HostSupport.pay;
import static org.cocos2dx.javascript.HostSupport.screen;
import static org.cocos2dx.javascript.HostSupport.unity;
import static org.cocos2dx.javascript.HostSupport.visitorLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.mividor.extension.common.Recorder;
import cn.mividor.extension.util.SharePrefHelper;
import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;
import cn.mividor.gyyxsdk.view.floating.GyPrivacyPolicyActivity;

import com.reyun.tracking.sdk.Tracking;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.javascript.HostSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.feizhu.FeizhuServer;
import standin.platform.PlatformServer;

/** Every FZSdkApi method as a Unity game calls it, each ending in what Unity receives. */
@RunWith(RobolectricTestRunner.class)
public class FZSdkApiTest {
    private Activity unity;
    private int from;

    @Before
    public void setUp() {
        HostSupport.startServers();
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        from = UnityPlayer.messages().size();
    }

    private void init() throws Exception {
        FZSdkApi.init(unity);
        click(screen(GyPrivacyPolicyActivity.class), R.id.btn_privacy_agree);
        assertEquals("", unity(from, "callBackForInitSuccess"));
    }

    @Test
    public void initFlagsFollowHasMethodsAndTheDebugSetting() throws Exception {
        // With debug on, all three channel flags read true after init; with debug off and a second
        // init they all read false, so the flags follow the debug setting at init time.
        FZSdkApi.setDebug(true);
        init();
        assertTrue(FZSdkApi.isChannelHasExitFunction() && FZSdkApi.isChannelHasUserCenterFunction()
                && FZSdkApi.isChannelHasLogoutFunction());

        FZSdkApi.setDebug(false);
        // Moved forward so the second init's success message is found rather than the first one's.
        from = UnityPlayer.messages().size();
        FZSdkApi.init(unity); // terms accepted before: init completes at once
        unity(from, "callBackForInitSuccess");
        assertFalse(FZSdkApi.isChannelHasExitFunction() || FZSdkApi.isChannelHasUserCenterFunction()
                || FZSdkApi.isChannelHasLogoutFunction());
    }

    @Test
    public void loginGivesTheTokenThenLogoutIsReported() throws Exception {
        init();
        FZSdkApi.login(unity);
        visitorLogin();
        // The token Unity receives must equal the one AccountModel saved for the visitor login.
        assertEquals(new AccountModel(unity).loadAccountToken(), unity(from, "callBackForLoginSuccess"));

        FZSdkApi.logout(unity);
        assertEquals("", unity(from, "callBackForLogoutSuccess"));
    }

    @Test
    public void closedLoginScreenIsACancel() throws Exception {
        init();
        FZSdkApi.login(unity);
        // Closing the login screen instead of logging in must produce the cancel callback with an
        // empty argument.
        click(screen(GyLoginMainActivity.class), R.id.tv_login_main_close);

        assertEquals("", unity(from, "callBackForLoginCancel"));
    }

    @Test
    public void userCenterFingerprintEventAndRoleLogs() throws Exception {
        init();
        FZSdkApi.showUserCenter(unity);
        // The toast is queued on the main looper, so the looper is idled before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("飞猪sdk弹出了用户中心！", ShadowToast.getTextOfLatestToast());

        FZSdkApi.getLifeFinger();
        assertEquals(SharePrefHelper.getStringFromSp(unity, "gyyxsdk_info", "finger_print"),
                unity(from, "callBackForGetLifeFinger"));

        int calls = Tracking.calls.size();
        FZSdkApi.sendEvent("event_3");
        assertTrue(Tracking.calls.lastIndexOf("setEvent:event_3") >= calls);

        FZSdkApi.postEnterGameLog(unity, "r7", "飞猪", "12", "s3", "三区", "u1", "1700000000");
        FZSdkApi.postUserLevelUpGameLog(unity, true, "r7", "飞猪", "13", "s3", "三区", "1700000000", "1700000100", "u1");
        FZSdkApi.postUserLevelUpGameLog(unity, false, "r7", "飞猪", "1", "s3", "三区", "1700000000", "1700000000", "u1");
        FeizhuServer feizhu = FeizhuServer.ensureStarted();
        Set<String> logs = new HashSet<>();
        // The server's statistics list is read under its own lock, because entries may be added
        // while this loop reads; entries without a playerId are skipped.
        Recorder.waitUntil(() -> {
            synchronized (feizhu.statistics) {
                for (Map<String, String> log : feizhu.statistics) {
                    if (log.containsKey("playerId")) {
                        logs.add(log.get("path") + " " + log.get("playerLevel") + " " + log.get("isCreate") + " "
                                + log.get("playerId") + " " + log.get("playerName") + " " + log.get("serverId"));
                    }
                }
            }
            // The set drops duplicates, so scanning the whole list on every poll still ends at
            // exactly three distinct lines.
            return logs.size() == 3;
        });
        // Expected mapping: the enter log keeps level 12 and has no isCreate. The level-up call
        // with true and level 13 arrives as isCreate false and level 13. The one with false and
        // level 1 arrives as isCreate true and level 0.
        assertEquals(new HashSet<>(Arrays.asList("/api/statistics/enter 12 null r7 飞猪 s3",
                "/api/statistics/level 13 false r7 飞猪 s3", "/api/statistics/level 0 true r7 飞猪 s3")), logs);
    }

    @Test
    public void exitAsksAndACancelKeepsTheGame() throws Exception {
        init();
        FZSdkApi.exit(unity);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the exit dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing()); // and the process lives on
    }

    @Test
    public void unpaidRechargeFails() throws Exception {
        init();
        FZSdkApi.login(unity);
        accountLogin();
        unity(from, "callBackForLoginSuccess");
        FZSdkApi.recharge(unity, "cp-1", "钻石", 6.0, 1, "gem_60", "s1", "一区", "player", "r1", "飞猪", "10");
        // pay returns the real-name check screen, and the order number is read from its intent's
        // rechargeInfo bundle under PAY_ORDER. That number keys the server's order map, whose
        // game_order must be the cp-1 passed to recharge.
        String orderNo = pay().getIntent().getBundleExtra("rechargeInfo").getString("PAY_ORDER");

        assertEquals("", unity(from, "callBackForRechargeFail"));
        assertEquals("cp-1", PlatformServer.ensureStarted().orders.get(orderNo).get("game_order"));
    }

    @Test
    public void deviceInfo() {
        // The permission and device ID are set on the shadows, so the Imei query returns that ID.
        Shadows.shadowOf(unity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf((TelephonyManager) unity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865000000000001");

        assertEquals("865000000000001", FZSdkApi.getDeviceInfo(unity, "Imei"));
        // Mac reads either 0 or six upper-case hex pairs joined by colons.
        assertTrue(FZSdkApi.getDeviceInfo(unity, "Mac").matches("0|([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        // DeviceModel is Build.MODEL with its spaces removed; Resolution has the shape
        // width*height, for example 1080*1920, and Battery reads 0 here.
        assertEquals(Build.MODEL.replace(" ", ""), FZSdkApi.getDeviceInfo(unity, "DeviceModel"));
        assertTrue(FZSdkApi.getDeviceInfo(unity, "Resolution").matches("\\d+\\*\\d+"));
        assertEquals("0", FZSdkApi.getDeviceInfo(unity, "Battery"));
    }
}
