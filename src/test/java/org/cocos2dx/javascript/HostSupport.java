package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.mividor.extension.common.Recorder;
import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.view.activity.GyAccountLoginActivity;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;
import cn.mividor.gyyxsdk.view.activity.GyRealNameCheckRechargeActivity;
import cn.mividor.gyyxsdk.view.activity.GyRechargeActivity;
import cn.mividor.gyyxsdk.view.floating.GyPrivacyPolicyActivity;
import cn.mividor.gyyxsdk.view.widget.GyEditSpinner;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import standin.feizhu.FeizhuServer;
import standin.garvevio.GarveVioServer;
import standin.platform.PlatformServer;

/**
 * Plays the game hosts as a player sees them (the screens the SDKs start) and as the engine sees them
 * (the scripts it receives), against the stand-in servers.
 */
public final class HostSupport {
    /** Starts the stand-in servers; the feizhu one forgets what earlier tests left. */
    public static void startServers() {
        FeizhuServer.ensureStarted().reset();
        PlatformServer.ensureStarted();
        GarveVioServer.ensureStarted();
    }

    /** Starts the game as its launcher does and agrees to the feizhu terms it shows. */
    public static AppActivity startGame() throws Exception {
        startServers();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        click(screen(GyPrivacyPolicyActivity.class), R.id.btn_privacy_agree);
        return game;
    }

    /** The next screen of this class that the program started, created as Android creates it. */
    public static Activity screen(Class<? extends Activity> type) throws Exception {
        final ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] found = new Intent[1];
        Recorder.waitUntil(() -> {
            for (Intent intent; found[0] == null && (intent = shadow.getNextStartedActivity()) != null; ) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Visitor login from the login screen; the real-name offer that follows is closed. */
    public static void visitorLogin() throws Exception {
        click(screen(GyLoginMainActivity.class), R.id.btn_login_main_visitor);
        click(screen(GyIdentityCheckActivity.class), R.id.iv_identity_close);
    }

    /** Logs in on the account screen with a new account of a real-named adult who has a phone. */
    public static void accountLogin() throws Exception {
        String name = "p" + System.nanoTime();
        FeizhuServer.Account account = FeizhuServer.ensureStarted().addAccount(name, "pass1234", "13800000000");
        account.realName = "张三";
        account.idCardNumber = "11010119900307001X";
        click(screen(GyLoginMainActivity.class), R.id.btn_login_main_account);
        Activity login = screen(GyAccountLoginActivity.class);
        ((GyEditSpinner) login.findViewById(R.id.edit_sp_account)).setText(name);
        ((EditText) login.findViewById(R.id.gy_et_edittext)).setText("pass1234");
        ((CheckBox) login.findViewById(R.id.gy_cb_user_protocol)).setChecked(true);
        click(login, R.id.btn_account_login);
    }

    /** The feizhu floating bar on the game's window, once it shows. */
    public static View floatingBar(final Activity game) throws Exception {
        final ArrayList<View> bar = new ArrayList<>();
        Recorder.waitUntil(() -> {
            game.getWindow().getDecorView().findViewsWithText(bar, game.getString(R.string.gy_ui_floating_bar),
                    View.FIND_VIEWS_WITH_TEXT);
            return !bar.isEmpty();
        });
        return bar.get(0);
    }

    /** Logs out from the feizhu floating bar on the game's window. */
    public static void floatingBarLogout(final Activity game) throws Exception {
        floatingBar(game).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A real-named player's recharge: the real-name check passes, then pay (the stand-in leaves it unpaid). */
    public static void pay() throws Exception {
        screen(GyRealNameCheckRechargeActivity.class);
        click(screen(GyRechargeActivity.class), R.id.btn_recharge_pay);
    }

    /** The first script the engine received after the first `from` ones that starts with the text. */
    public static String script(int from, String start) throws Exception {
        return first(Cocos2dxJavascriptJavaBridge::scripts, from, start);
    }

    /** The argument of the first message to FZSdkApi's method that Unity received after the first `from` ones. */
    public static String unity(int from, String method) throws Exception {
        String message = first(UnityPlayer::messages, from, "FZSdkApi." + method + "(");
        return message.substring(message.indexOf('(') + 1, message.length() - 1);
    }

    private static String first(Callable<List<String>> lines, int from, String start) throws Exception {
        String[] found = new String[1];
        Recorder.waitUntil(() -> {
            List<String> all = lines.call();
            for (String line : all.subList(from, all.size())) {
                if (found[0] == null && line.startsWith(start)) {
                    found[0] = line;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** How many scripts the engine received so far. */
    public static int scripts() {
        return Cocos2dxJavascriptJavaBridge.scripts().size();
    }
}
