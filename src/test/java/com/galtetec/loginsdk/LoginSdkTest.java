/*
 * Robolectric tests of the login dialogs and LoginUtils. Dialogs are opened through
 * LoginDialogInit and found as DialogFragments by tag ("login", "guest", "bing"). Clicks go to
 * views by id, and the account chooser AlertDialog is answered by typing an email. One Recorder
 * takes every outcome: data passed to onfull goes to full, errors to error. setUp signs out so
 * each test starts with nobody signed in, and swaps the program's cancel listener for a counter
 * that the @After method undoes.
 */
package com.galtetec.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.galtetec.loginsdk.callback.DialogCancelInterface;
import com.galtetec.loginsdk.callback.DialogInterface;
import com.galtetec.loginsdk.callback.LoginMangerInterface;
import com.galtetec.loginsdk.callback.UserTokenInterface;
import com.galtetec.loginsdk.loginutils.LoginDialogInit;
import com.galtetec.loginsdk.loginutils.LoginManger;
import com.galtetec.loginsdk.loginutils.LoginUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginSdkTest {

    private Activity activity;
    private FragmentManager fm;
    /**
     * One recorder per test, acting at once as the dialog, token and login listener.
     */
    private final Recorder result = new Recorder();
    private int cancels;
    private DialogCancelInterface programs;

    /**
     * Each field keeps only the latest value; the two-argument onError stores "code:data".
     */
    static class Recorder implements DialogInterface, UserTokenInterface, LoginMangerInterface {
        String full;
        String error;

        @Override
        public void onfull(String data) {
            full = data;
        }

        @Override
        public void onError(String data) {
            error = data;
        }

        @Override
        public void onError(int code, String data) {
            error = code + ":" + data;
        }
    }

    @Before
    public void setUp() {
        // Signs out first so a guest from an earlier test does not leak in;
        // userTokenWithoutUserIsAuthError depends on it.
        LoginUtils.getInstance().firebaseSignOut();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        fm = activity.getFragmentManager();
        programs = LoginDialogInit.getInstance().getDialogCancelInterface();
        LoginDialogInit.getInstance().setDialogCancelInterface(new DialogCancelInterface() {
            @Override
            public void cancel() {
                cancels++;
            }
        });
    }

    @After
    public void restoreTheProgramsCancelListener() {
        LoginDialogInit.getInstance().setDialogCancelInterface(programs);
    }

    private void idle() {
        // Pending fragment transactions run first so dialogs added or removed are in place, then
        // posted main-looper work runs.
        fm.executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when no fragment has the tag, which the asserts use to check that a dialog was
     * dismissed.
     */
    private DialogFragment dialog(String tag) {
        idle();
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    private void click(String tag, int id) {
        dialog(tag).getView().findViewById(id).performClick();
        // Idles after the click so the dialog changes it sets off are done before the next step.
        idle();
    }

    private String text(String tag, int id) {
        return ((TextView) dialog(tag).getView().findViewById(id)).getText().toString();
    }

    /** Answers the stand-in's account chooser. */
    private void pick(String email) {
        // The latest alert dialog is the chooser; its view is an EditText that takes the email.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(picker).getView()).setText(email);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String guestLogin() throws Exception {
        // result.full is read right after this call, so the guest login must have reported by
        // then; the uid comes from its JSON.
        LoginManger.getInstance().guestLoginExcuse(result);
        return new JSONObject(result.full).getString("uid");
    }

    @Test
    public void loginDialogAccountSignInReportsUser() throws Exception {
        LoginDialogInit.getInstance().onLoginDialog(result, fm);
        click("login", R.id.loginsdk_account_bt);
        pick("l1@gmail.com");
        JSONObject user = new JSONObject(result.full);
        assertEquals("google", user.getString("type"));
        assertEquals("l1@gmail.com", user.getString("email"));
        // A successful sign-in removes the login dialog.
        assertNull(dialog("login"));
    }

    @Test
    public void loginDialogFailedSignInReportsError() {
        LoginDialogInit.getInstance().onLoginDialog(result, fm);
        click("login", R.id.loginsdk_account_bt);
        // Text that is not an account fails the sign-in: full stays null, error is set and getUser
        // returns "".
        pick("not an account");
        assertNull(result.full);
        assertNotNull(result.error);
        assertEquals("", LoginUtils.getInstance().getUser());
    }

    @Test
    public void newGuestLeftReportsGuestUser() throws Exception {
        LoginDialogInit.getInstance().onLoginDialog(result, fm);
        click("login", R.id.loginsdk_guest_bt);
        // A new guest sees loginsdk_guest_message; a returning guest sees switch_message instead.
        assertEquals(activity.getString(R.string.loginsdk_guest_message), text("guest", R.id.txt_message));
        // For a new guest, the left button logs in as guest.
        click("guest", R.id.account_left_tx);
        assertEquals("guest", new JSONObject(result.full).getString("type"));
        assertNull(dialog("guest"));
    }

    @Test
    public void returningGuestRightOpensBind() throws Exception {
        guestLogin();
        LoginDialogInit.getInstance().onLoginDialog(result, fm);
        click("login", R.id.loginsdk_guest_bt);
        assertEquals(activity.getString(R.string.switch_message), text("guest", R.id.txt_message));
        // For a returning guest, the right button closes the guest dialog and opens the "bing"
        // dialog.
        click("guest", R.id.account_right_tx);
        assertNull(dialog("guest"));
        assertNotNull(dialog("bing"));
    }

    @Test
    public void guestSwitchingAccountLeftSignsOut() throws Exception {
        guestLogin();
        LoginDialogInit.getInstance().onLoginDialog(result, fm);
        click("login", R.id.loginsdk_account_bt);
        // A signed-in guest who presses the account button gets switch_msg; the left button then
        // signs out and reports "Login out".
        assertEquals(activity.getString(R.string.switch_msg), text("guest", R.id.txt_message));
        click("guest", R.id.account_left_tx);
        assertEquals("Login out", result.full);
        assertEquals("", LoginUtils.getInstance().getUser());
    }

    @Test
    public void guestDialogBackDismissesAndTellsCancel() {
        LoginDialogInit.getInstance().onLoginDialog(result, fm);
        click("login", R.id.loginsdk_guest_bt);
        // A back key-down dismisses the guest dialog and calls the cancel listener once.
        dialog("guest").getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(dialog("guest"));
        assertEquals(1, cancels);
    }

    @Test
    public void bindLinksGuestToAccount() throws Exception {
        String uid = guestLogin();
        LoginDialogInit.getInstance().bingDialog(result, fm);
        click("bing", R.id.loginsdk_bind_bt);
        pick("l3@gmail.com");
        JSONObject user = new JSONObject(result.full);
        // Binding keeps the guest's uid, changes the type to "google" and ends the guest state.
        assertEquals(uid, user.getString("uid"));
        assertEquals("google", user.getString("type"));
        assertFalse(LoginUtils.getInstance().isGuest());
    }

    @Test
    public void guestLoginReportsGuestUser() throws Exception {
        guestLogin();
        assertEquals("guest", new JSONObject(result.full).getString("type"));
        assertTrue(LoginUtils.getInstance().isGuest());
    }

    @Test
    public void signOutLeavesNobodySignedIn() throws Exception {
        guestLogin();
        LoginUtils.getInstance().firebaseSignOut();
        assertEquals("", LoginUtils.getInstance().getUser());
    }

    @Test
    public void userTokenForSignedInUser() throws Exception {
        String uid = guestLogin();
        LoginUtils.getInstance().getUserToken(result);
        // The token for a signed-in user begins with its uid.
        assertTrue(result.full.startsWith(uid));
    }

    @Test
    public void userTokenWithoutUserIsAuthError() {
        LoginUtils.getInstance().getUserToken(result);
        // With nobody signed in, the one-argument onError gets AUTHERROR and full is untouched.
        assertEquals(LoginUtils.AUTHERROR, result.error);
        assertNull(result.full);
    }
}
