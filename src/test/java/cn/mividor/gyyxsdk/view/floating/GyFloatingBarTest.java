/*
 * Opens the floating bar on a plain activity while the stored login type is phone, taps the ball
 * and chooses the dialog's neutral button, then checks the switch-account path. The logout
 * listener hears complete, the ball is hidden, ListenerManager.isSwitchAccount is set and the
 * login screen is started. The static flag is reset after each test.
 */
package cn.mividor.gyyxsdk.view.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import cn.mividor.gyyxsdk.FeizhuJobSupport;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Switching account from the floating bar (a visitor's tap and the logout are in the floating-bar job test
 * of GyyxMobileAccountJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class GyFloatingBarTest {

    /**
     * isSwitchAccount is static; without this reset, a true value would carry into later tests in
     * the same process.
     */
    @After
    public void reset() {
        ListenerManager.isSwitchAccount = false;
    }

    @Test
    public void formalAccountSwitchesAccount() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GyFloatingBar bar = GyFloatingBar.create(game, 1);
        bar.show();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The ball is taken as the last child added to the window's decor view by show().
        View ball = decor.getChildAt(decor.getChildCount() - 1);
        FeizhuJobSupport.Rec logout = new FeizhuJobSupport.Rec();
        GyyxMobile.getInstance().setLogoutListener(logout);
        // A phone login type makes the ball's dialog offer switching account on its neutral
        // button.
        new AccountModel(game).saveLoginType("phone");

        ball.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The dialog's answer is posted; idling runs it before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("complete"), logout.calls);
        assertEquals(View.GONE, ball.getVisibility());
        assertTrue(ListenerManager.isSwitchAccount);
        assertEquals(GyLoginMainActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
