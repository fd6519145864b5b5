/*
 * Starts AppActivity once under Robolectric and checks, in order, what its start does and what its
 * lifecycle callbacks do to the login SDK. The start must delete the hot-update folder made
 * beforehand and register itself as AppActivity.app. It must also log an af_activate event after
 * the count taken first, and it finishes SDK init only once the privacy terms screen is agreed.
 * After an account login the floating bar must hide on pause and show again on resume, and
 * destroying the activity must leave GyyxMobile.getInstance returning a new object.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.HostSupport.accountLogin;
import static org.cocos2dx.javascript.HostSupport.click;
import static org.cocos2dx.javascript.HostSupport.floatingBar;
import static org.cocos2dx.javascript.HostSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.mividor.extension.common.Recorder;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.view.floating.GyPrivacyPolicyActivity;
import cn.mividor.platform.module.GyyxSDKExtract;

import com.galtetec.appsflyersdk.init.AppsflyerInit;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The game's start and its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startCleansHotUpdateRunsTheSdkInitsAndReachesTheLifecycle() throws Exception {
        File assets = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blackjack-remote-asset");
        assets.mkdirs();
        // The flag is reset so that the later isInit check proves this start ran init, rather than
        // an earlier test in the same process.
        GyyxSDKExtract.getInstance().isInit = false; // a fresh process
        HostSupport.startServers();
        // Events are counted before the start, and the af_activate check only accepts an index at
        // or after this count, so an event left by an earlier test cannot satisfy it.
        int events = AppsflyerInit.getInstance().events().size();

        ActivityController<AppActivity> start = Robolectric.buildActivity(AppActivity.class).setup();

        assertSame(start.get(), AppActivity.app);
        assertFalse(assets.exists());
        assertTrue(AppsflyerInit.getInstance().events().lastIndexOf("af_activate {}") >= events);
        click(screen(GyPrivacyPolicyActivity.class), R.id.btn_privacy_agree); // feizhu init shows its terms
        assertTrue(GyyxSDKExtract.getInstance().isInit);

        // the floating bar of a logged-in player hides while the game is paused
        GyyxSdk.showLogin();
        accountLogin();
        View bar = floatingBar(start.get());
        start.pause();
        assertEquals(View.GONE, bar.getVisibility());
        start.resume();
        // The bar's return is polled for instead of asserted at once, unlike the hide after pause,
        // which is checked straight away.
        Recorder.waitUntil(() -> bar.getVisibility() == View.VISIBLE);

        // The singleton is captured before destroy; the assertNotSame below shows that after
        // destroy getInstance builds a different object.
        GyyxMobile mobile = GyyxMobile.getInstance();
        start.pause().stop().destroy();
        assertNotSame(mobile, GyyxMobile.getInstance());
    }
}
