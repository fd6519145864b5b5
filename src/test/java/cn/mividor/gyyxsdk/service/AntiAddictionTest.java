package cn.mividor.gyyxsdk.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import cn.mividor.gyyxsdk.FeizhuJobSupport;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.utils.JsonUtil;

/** The play-time control (AntiOnlineInfo): a stopped timer stays stopped. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest extends FeizhuJobSupport {

    @Test
    public void stopHoldsThroughResume() throws Exception {
        init();
        // a player without real name, near today's limit
        server.addAccount("nobody03", "secret1", null);
        Answer answer = new Answer();
        AccountModel model = new AccountModel(activity);
        model.accountLogin("nobody03", "secret1", answer);
        model.saveAccountToken(JsonUtil.getTokenByJson(answer.await().json));
        server.setOnlineSeconds("nobody03", 3500);
        Rec logout = new Rec();
        GyyxMobile.getInstance().setLogoutListener(logout);
        AntiAddictController controller = AntiAddictController.getInstance();
        controller.start();
        // the 1-minute tip, 40 s ahead (other screens' timers post too)
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 30000);

        controller.stop();
        controller.resume();
        // time for an answer that a resume after stop must not have asked for
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertTrue(logout.calls.isEmpty());
    }
}
