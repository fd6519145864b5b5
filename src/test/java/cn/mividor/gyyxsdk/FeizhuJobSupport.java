package cn.mividor.gyyxsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.reyun.tracking.sdk.Tracking;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.service.AntiAddictController;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.activity.GyAccountLoginActivity;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;

/**
 * The game's side of the job tests: GyyxMobile as a game calls it, the screens it opens driven by clicks.
 */
public abstract class FeizhuJobSupport extends FeizhuTestSupport {
    protected static final String ADULT = "110105199003070017";
    protected final Rec initRec = new Rec();
    protected final Rec loginRec = new Rec();
    /** the intent of the last screen opened by next() */
    protected Intent lastIntent;

    /** a game listener that records each callback; onCancel may stop the caller, as System.exit would */
    public static class Rec implements GyyxListener {
        public final List<String> calls = new ArrayList<>();
        public Bundle bundle;
        public GyyxError error;
        public boolean exitOnCancel;

        @Override
        public void onException(Exception exception) {
            calls.add("exception");
        }

        @Override
        public void onError(GyyxError e) {
            error = e;
            calls.add("error");
        }

        @Override
        public void onComplete(Bundle b) {
            bundle = b;
            calls.add("complete");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
            if (exitOnCancel) {
                throw new Exit();
            }
        }
    }

    /** stands for the System.exit that follows onCancel */
    public static class Exit extends RuntimeException {
    }

    @After
    public void destroySdk() {
        AntiAddictController.getInstance().stop();
        GyyxMobile.getInstance().destroy();
        ListenerManager.isSwitchAccount = false;
        Tracking.calls.clear();
    }

    /** the SDK started as a game starts it (the app id and key for every request), the terms already answered */
    protected GyyxMobile init() {
        new InitDataModel(app).saveSystemData(SharepreferenceEnum.ACCEPT_TERMS, "close");
        GyyxMobile.getInstance().init("10086", "feizhu_demo_key", "1", "", "landscape", activity, initRec);
        assertEquals("complete", initRec.calls.get(0));
        shadowOf(app).clearNextStartedActivities();
        return GyyxMobile.getInstance();
    }

    /** waits for the next screen the SDK opens and checks its class */
    protected Intent started(Class<?> cls) throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        lastIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), lastIntent.getComponent().getClassName());
        return lastIntent;
    }

    /** waits for the next screen the SDK opens, checks its class and starts it */
    protected <T extends Activity> T next(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    protected static View find(Activity a, String id) {
        return a.findViewById(RHelper.getIdResIDByName(a, id));
    }

    protected static String text(Activity a, String id) {
        return ((TextView) find(a, id)).getText().toString();
    }

    protected static void click(Activity a, String id) {
        find(a, id).performClick();
    }

    /** types into the shown EditText of a field (the widgets wrap theirs) */
    protected static void type(Activity a, String id, String text) {
        edit(find(a, id)).setText(text);
    }

    private static EditText edit(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** the floating bar on the game's window, once shown */
    protected View floatingBar() throws Exception {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        await(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof Button);
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** whether the server recorded a statistics request with this value */
    protected boolean recorded(String key, String value) {
        synchronized (server.statistics) {
            for (Map<String, String> record : server.statistics) {
                if (value.equals(record.get(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** the game's login through the account screen, up to the login request */
    protected void accountLogin(String account, String password) throws Exception {
        GyyxMobile.getInstance().login(loginRec, activity);
        click(next(GyLoginMainActivity.class), "btn_login_main_account");
        GyAccountLoginActivity login = next(GyAccountLoginActivity.class);
        type(login, "et_account", account);
        type(login, "et_password", password);
        CompoundButton agree = (CompoundButton) find(login, "gy_cb_user_protocol");
        if (!agree.isChecked()) {
            agree.performClick();
        }
        click(login, "btn_account_login");
    }

    /** a verified adult with a phone, logged in through the account screen */
    protected void loggedIn() throws Exception {
        server.addAccount("player00", "secret1", "13800000000").idCardNumber = ADULT;
        init();
        accountLogin("player00", "secret1");
        await(() -> !loginRec.calls.isEmpty());
        assertEquals("complete", loginRec.calls.get(0));
    }

    /** fills in the real-name screen and sends it */
    protected static void realName(Activity check, String idNumber) {
        type(check, "et_name", "张三");
        type(check, "et_id_card_number", idNumber);
        click(check, "btn_identity_check");
    }
}
