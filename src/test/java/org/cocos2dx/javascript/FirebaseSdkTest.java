/*
 * Drives FirebaseSdk's static calls the way the game script does and checks the scripts the bridge
 * sends back to the engine, along with AppsFlyer events and Google Play results. Each test starts
 * the servers, signs the login utility out and starts a fresh AppActivity. It then records how
 * many scripts exist, so lookups search only those sent afterwards. The helpers dialog, click and
 * pick drive the login dialog fragments by tag and the account chooser that follows, and
 * loginResult unwraps the user JSON the engine receives.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.HostSupport.script;
import static org.cocos2dx.javascript.HostSupport.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.EditText;

import com.galtetec.appsflyersdk.init.AppsflyerInit;
import com.galtetec.loginsdk.R;
import com.galtetec.loginsdk.loginutils.LoginUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The sign-in, Google Play and AppsFlyer bridge as the game's script calls it. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseSdkTest {
    /**
     * Prefix of the script that carries a login result; loginResult cuts it off together with the
     * closing parenthesis.
     */
    private static final String RESULT = "SdkMgr.instance.loginAccountResultFirebase(";
    private AppActivity game;
    /**
     * Engine script count before the step under test; script(from, ...) skips those scripts, and
     * tests move it forward between two logins so the second result is found rather than the
     * first.
     */
    private int from;

    @Before
    public void setUp() {
        HostSupport.startServers();
        LoginUtils.getInstance().firebaseSignOut();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        from = scripts();
    }

    private DialogFragment dialog(String tag) {
        // Pending fragment transactions and queued main-looper work run first, because a dialog
        // shown just before can only be found by tag once its transaction has committed.
        game.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
    }

    private void click(String tag, int id) {
        dialog(tag).getView().findViewById(id).performClick();
    }

    /** Picks the account in the sign-in service's chooser. */
    private void pick(String email) {
        ShadowLooper.idleMainLooper();
        // The chooser is taken as the latest AlertDialog, so the sign-in step must have shown it
        // during the idle just before; its view is the text field that takes the email.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(picker).getView()).setText(email);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again lets the work queued by the positive button run before the caller looks for
        // the result.
        ShadowLooper.idleMainLooper();
    }

    private JSONObject loginResult() throws Exception {
        // For a script such as RESULT + "\"{\\\"type\\\":\\\"google\\\"}\")", cutting the prefix
        // and the final parenthesis leaves one quoted literal. Wrapping it in brackets lets
        // JSONArray undo its escaping, and getString(0) yields {"type":"google"}.
        String script = script(from, RESULT);
        // the argument is one script string literal holding the user's JSON
        return new JSONObject(new JSONArray("[" + script.substring(RESULT.length(), script.length() - 1) + "]").getString(0));
    }

    @Test
    public void accountLoginGivesTheUserWithItsToken() throws Exception {
        FirebaseSdk.showLogin();
        click("login", R.id.loginsdk_account_bt);
        pick("p1@gmail.com");

        JSONObject user = loginResult();
        assertEquals("google", user.getString("type"));
        assertEquals("p1@gmail.com", user.getString("email"));
        assertTrue(user.getString("token").startsWith(user.getString("uid") + "."));
    }

    @Test
    public void aLoginSoonAfterAnotherGetsItsOwnResult() throws Exception {
        FirebaseSdk.showLogin();
        click("login", R.id.loginsdk_account_bt);
        pick("p3@gmail.com");
        loginResult();
        // Moved forward here so the lookup below skips the first login's result and must find the
        // second one's.
        from = scripts();
        FirebaseSdk.showLogin();
        Thread.sleep(6500); // longer than the first login's time limit
        click("login", R.id.loginsdk_account_bt);
        pick("p4@gmail.com");

        assertEquals("p4@gmail.com", loginResult().getString("email"));
    }

    @Test
    public void accountDataWithAQuoteReachesTheGameWhole() throws Exception {
        FirebaseSdk.guestLogin();
        String uid = loginResult().getString("uid");
        // Moved forward so the guest login's own result is skipped.
        from = scripts();
        // A login dialog is opened first, then loginToken is called directly with account JSON
        // whose name holds a single quote. The quote must survive being written into the script
        // literal and the unwrapping in loginResult.
        FirebaseSdk.showLogin();
        // what the login dialog hands on for an account whose name holds a quote
        FirebaseSdk.instance.loginToken("{\"uid\":\"" + uid + "\",\"type\":\"google\",\"name\":\"O'Brien\"}");

        assertEquals("O'Brien", loginResult().getString("name"));
    }

    @Test
    public void guestLoginThenBindThenSignOut() throws Exception {
        FirebaseSdk.guestLogin();
        JSONObject guest = loginResult();
        assertEquals("guest", guest.getString("type"));
        assertTrue(guest.getString("token").startsWith(guest.getString("uid") + "."));

        FirebaseSdk.showBind();
        click("bing", R.id.loginsdk_bind_bt);
        pick("p2@gmail.com");
        // Binding keeps the guest's uid, while the stored user stops counting as a guest.
        assertEquals(guest.getString("uid"), new JSONObject(LoginUtils.getInstance().getUser()).getString("uid"));
        assertFalse(LoginUtils.getInstance().isGuest());

        FirebaseSdk.LoginOut();
        // After sign-out the stored user reads as the empty string, not null.
        assertEquals("", LoginUtils.getInstance().getUser());
    }

    @Test
    public void canceledLoginTellsTheGameAndAppsFlyer() throws Exception {
        int before = AppsflyerInit.getInstance().events().size();
        FirebaseSdk.showLogin();
        click("login", R.id.loginsdk_guest_bt);
        // Back on the guest dialog cancels the login. The result script must carry the bare cancel
        // literal, and act_login_failed with login=none must appear among the events after the
        // count taken first.
        dialog("guest").getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(RESULT + "\"cancel\")", script(from, RESULT));
        List<String> events = AppsflyerInit.getInstance().events();
        assertTrue(events.subList(before, events.size()).contains("act_login_failed {login=none}"));
    }

    @Test
    public void googlePlayRechargeIsUnpaid() throws Exception {
        String tag = "@@@@@@@@@@@@@@@@@@@@@@@";
        // Logs under this tag are counted first, so the entry read next is the first one
        // consumptionPurchases writes.
        int logs = ShadowLog.getLogsForTag(tag).size();
        FirebaseSdk.consumptionPurchases();
        assertEquals("查询到0条未消耗订单", ShadowLog.getLogsForTag(tag).get(logs).msg); // nothing pending to consume
        // With no paid Google Play purchase, recharge must end in the verifier script with false.
        FirebaseSdk.recharge("gem_499", "order-1");

        assertEquals("PayMgr.instance.GooglePayVerifier(false)", script(from, "PayMgr.instance"));
    }

    @Test
    public void appsFlyerEventsAndPurchaseValidation() {
        int before = AppsflyerInit.getInstance().events().size();
        FirebaseSdk.sendAF("act_level", "{\"level\":\"3\"}");
        FirebaseSdk.sendAFActivate();
        FirebaseSdk.sendAFLoginFailed();
        FirebaseSdk.sendAFPlayValidation("{\"sign\":\"s1\",\"productId\":\"gem_499\",\"orderId\":\"o7\"}", "{}");

        // Exactly the four events sent here are cut out after the earlier count, in call order,
        // and matched as one list string. The validation's revenue of 4.99 for productId gem_499
        // matches what id2Dollar returns for that id.
        String events = AppsflyerInit.getInstance().events().subList(before, before + 4).toString();
        assertTrue(events, events.matches("\\[act_level \\{.*level=3.*}, af_activate \\{}, act_login_failed \\{login=\\w+}, "
                + "af_purchase_validation \\{.*af_revenue=4.99.*}]"));
        assertTrue(events.contains("order=o7"));
        assertEquals(4.99f, FirebaseSdk.id2Dollar("gem_499"), 0);
    }
}
