package cn.mividor.gyyxsdk.view.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tapping the floating bar as a formal account: log out or switch (a visitor's tap is in the J9 job test).
 */
@RunWith(RobolectricTestRunner.class)
public class GyFloatingBarTest {
    private Activity game;
    private GyFloatingBar bar;
    private View ball;
    private int logouts;

    @Before
    public void showBar() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        bar = GyFloatingBar.create(game, 1);
        bar.show();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        ball = decor.getChildAt(decor.getChildCount() - 1);
        GyyxMobile.getInstance().setLogoutListener(new GyyxListener() {
            @Override
            public void onException(Exception exception) {
            }

            @Override
            public void onError(GyyxError e) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                logouts++;
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @After
    public void reset() {
        ListenerManager.isSwitchAccount = false;
    }

    private String nextStarted() {
        return shadowOf(game).getNextStartedActivity().getComponent().getClassName();
    }

    private void tapAndChoose(int button) {
        ball.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void formalAccountLogsOutOrSwitchesAccount() {
        AccountModel account = new AccountModel(game);
        account.saveLoginType("account");
        account.saveAccountToken("token-1");
        tapAndChoose(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, logouts);
        assertEquals(View.GONE, ball.getVisibility());
        assertTrue(TextUtils.isEmpty(account.loadAccountToken()));

        account.saveLoginType("phone");
        bar.show();
        tapAndChoose(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(2, logouts);
        assertTrue(ListenerManager.isSwitchAccount);
        assertEquals(GyLoginMainActivity.class.getName(), nextStarted());
    }
}
