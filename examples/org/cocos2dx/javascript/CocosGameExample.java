package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.HostSupport.accountLogin;
import static org.cocos2dx.javascript.HostSupport.floatingBarLogout;
import static org.cocos2dx.javascript.HostSupport.pay;
import static org.cocos2dx.javascript.HostSupport.script;
import static org.cocos2dx.javascript.HostSupport.scripts;

import com.reyun.tracking.sdk.Tracking;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start example for the Cocos game: Robolectric starts AppActivity, the program's launcher, against
 * the stand-in servers; then the bridges are called as the game's scripts call them, and the player's
 * part on the SDK screens is played. Each step prints as "> ...", each script the engine receives as
 * "[js] ...". Run: mvn -B test -Dtest=CocosGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class CocosGameExample {

    @BeforeClass
    public static void servers() {
        HostSupport.startServers();
        // the SDKs print stack traces of cases they handle (e.g. no stored permission refusal yet): not shown
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
    }

    private static void step(String text) {
        System.out.println("> " + text);
    }

    @Test
    public void play() throws Exception {
        step("AppActivity starts; the player agrees to the feizhu terms");
        AppActivity game = HostSupport.startGame();

        step("GyyxSdk.showLogin(); the player logs in with an account (the fingerprint came with the start)");
        int from = scripts();
        GyyxSdk.showLogin();
        accountLogin();
        script(from, "SdkMgr.instance.loginAccountResult(");

        step("GyyxSdk.recharge(\"alipay\", 1, \"r1\", \"钻石\", 6, 1, \"order-1\", ...); the player pays (left unpaid)");
        from = scripts();
        GyyxSdk.recharge("alipay", 1, "r1", "钻石", 6f, 1, "order-1", "飞猪", 10, 3, "ext");
        pay();
        script(from, "cc.PayMgr");

        step("GyyxSdk.sendEvent(\"event_3\") -> tracking " + send("event_3"));

        step("the player logs out from the floating bar");
        from = scripts();
        floatingBarLogout(game);
        script(from, "SdkMgr.instance.loginAccountOutResult()");

        step("FirebaseSdk.guestLogin()");
        from = scripts();
        FirebaseSdk.guestLogin();
        script(from, "SdkMgr.instance.loginAccountResultFirebase(");

        step("FirebaseSdk.recharge(\"gem_499\", \"order-2\") (Google Play leaves it unpaid)");
        from = scripts();
        FirebaseSdk.recharge("gem_499", "order-2");
        script(from, "PayMgr.instance.GooglePayVerifier(");
    }

    private static String send(String event) {
        GyyxSdk.sendEvent(event);
        return Tracking.calls.get(Tracking.calls.size() - 1);
    }
}
