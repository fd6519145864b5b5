/*
 * Checks GyyxSdk's static bridge calls against the scripts the engine receives, the toasts shown
 * and the order list on the platform server. Each test starts the game through
 * HostSupport.startGame, which also agrees to the privacy terms, and records the engine's script
 * count so lookups see only later scripts. Login steps drive the SDK's own screens through
 * HostSupport before the result script is read.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.HostSupport.accountLogin;
import static org.cocos2dx.javascript.HostSupport.floatingBarLogout;
import static org.cocos2dx.javascript.HostSupport.pay;
import static org.cocos2dx.javascript.HostSupport.script;
import static org.cocos2dx.javascript.HostSupport.scripts;
import static org.cocos2dx.javascript.HostSupport.startGame;
import static org.cocos2dx.javascript.HostSupport.visitorLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.mividor.extension.util.SharePrefHelper;
import cn.mividor.gyyxsdk.model.AccountModel;

import com.reyun.tracking.sdk.Tracking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

/** The feizhu bridge as the game's script calls it. */
@RunWith(RobolectricTestRunner.class)
public class GyyxSdkTest {
    private AppActivity game;
    private int from;

    @Before
    public void setUp() throws Exception {
        game = startGame();
        from = scripts();
    }

    @Test
    public void loginGivesTheGameTokenAndFingerprint() throws Exception {
        GyyxSdk.showLogin();
        visitorLogin();

        String token = new AccountModel(game).loadAccountToken();
        String finger = SharePrefHelper.getStringFromSp(game, "gyyxsdk_info", "finger_print");
        // The expected script quotes the token and the fingerprint read back from the SDK's saved
        // account and preferences, so both must already be stored when the result is sent.
        assertEquals("SdkMgr.instance.loginAccountResult('" + token + "','" + finger + "')",
                script(from, "SdkMgr.instance.loginAccountResult("));
    }

    @Test
    public void logoutFromTheFloatingBarReachesTheGame() throws Exception {
        GyyxSdk.showLogin();
        accountLogin();
        floatingBarLogout(game);

        // Used only to wait until the logout script arrives; the returned text is not compared.
        script(from, "SdkMgr.instance.loginAccountOutResult()");
        assertEquals("用户注销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeChecksItsValuesThenAnUnpaidOrderFails() throws Exception {
        GyyxSdk.showLogin();
        accountLogin();
        // Waiting for the login result ensures login has finished before the recharges start.
        script(from, "SdkMgr.instance.loginAccountResult(");
        PlatformServer platform = PlatformServer.ensureStarted();
        // Orders are counted before the recharges, so the final check shows that only the third,
        // complete recharge created an order.
        int orders = platform.orders.size();

        // An empty fourth argument is refused with a toast before any order is made; the next
        // call, with an empty seventh argument (the order id), gets a different refusal.
        GyyxSdk.recharge("alipay", 1, "r1", "", 6f, 1, "order-1", "飞猪", 10, 3, "ext");
        assertEquals("物品名称 不能为空！", ShadowToast.getTextOfLatestToast());
        GyyxSdk.recharge("alipay", 1, "r1", "钻石", 6f, 1, "", "飞猪", 10, 3, "ext");
        assertEquals("订单号 不能为空！", ShadowToast.getTextOfLatestToast());
        GyyxSdk.recharge("alipay", 1, "r1", "钻石", 6f, 1, "order-2", "飞猪", 10, 3, "ext");
        // pay passes the real-name check and presses pay on the recharge screen; the order stays
        // unpaid, so the game receives false and a failure toast.
        pay();

        assertEquals("cc.PayMgr.CallPaymentResult(false)", script(from, "cc.PayMgr"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(orders + 1, platform.orders.size()); // the refused ones never reached the platform
    }

    @Test
    public void eventsReachTracking() {
        int before = Tracking.calls.size();
        GyyxSdk.sendEvent("event_3");

        assertTrue(Tracking.calls.lastIndexOf("setEvent:event_3") >= before);
    }
}
