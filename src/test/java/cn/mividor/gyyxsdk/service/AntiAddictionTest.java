package cn.mividor.gyyxsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import cn.mividor.gyyxsdk.FeizhuTestSupport;
import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.utils.JsonUtil;

/** The login gate (AntiConfigInfo) and the play-time control (AntiOnlineInfo). */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest extends FeizhuTestSupport {
    private static final String ADULT = "110105199003070017";
    private static final String MINOR = "110105201501010017";

    /** logs in (a new account, verified with idNumber unless null) and stores its token */
    private String loginAs(String account, String idNumber) throws Exception {
        server.addAccount(account, "secret1", null);
        Answer answer = new Answer();
        AccountModel model = new AccountModel(activity);
        model.accountLogin(account, "secret1", answer);
        String token = JsonUtil.getTokenByJson(answer.await().json);
        model.saveAccountToken(token);
        if (idNumber != null) {
            answer = new Answer();
            model.checkIdentity(token, "李四", idNumber, "login", answer);
            assertEquals(200, answer.await().code);
        }
        return token;
    }

    private String gate() throws Exception {
        final String[] result = new String[1];
        new NotServiceAntiAddictPresenter(activity).loginResultForAccountAndVisitor(
                new NotServiceAntiAddictPresenter.LoginResultForAccountAndVisitorCallback() {
                    @Override
                    public void gotoGame() {
                        result[0] = "game";
                    }

                    @Override
                    public void closeGame() {
                        result[0] = "close";
                    }

                    @Override
                    public void gotoRealName(boolean isDurationLimitOpened) {
                        result[0] = isDurationLimitOpened ? "realName-must" : "realName-may";
                    }
                });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    private static long today(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void loginGate() throws Exception {
        loginAs("adult001", ADULT);
        assertEquals("game", gate());

        loginAs("nobody01", null);
        assertEquals("realName-may", gate());
        server.setOnlineSeconds("nobody01", 3600);
        assertEquals("realName-must", gate());

        loginAs("minor001", MINOR);
        server.fixedTime = today(23);
        assertEquals("close", gate());
        assertEquals("未成年人每日22:00至次日8:00不能进入游戏", ShadowToast.getTextOfLatestToast());
        server.fixedTime = today(7);
        assertEquals("close", gate());
        // by day the minor plays and is told of the next time point (the top of the stack)
        server.fixedTime = today(15);
        assertEquals("game", gate());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("距离22:00禁止游戏时段还有30分钟"));
    }

    private final Bundle[] loggedOut = new Bundle[1];
    private final GyyxListener logoutListener = new GyyxListener() {
        @Override
        public void onException(Exception exception) {
        }

        @Override
        public void onError(GyyxError error) {
        }

        @Override
        public void onComplete(Bundle bundle) {
            loggedOut[0] = new Bundle();
        }

        @Override
        public void onCancel() {
        }
    };

    private void startTimer() throws Exception {
        AntiAddictController controller = AntiAddictController.getInstance();
        controller.context = activity;
        GyyxMobile.getInstance().setLogoutListener(logoutListener);
        controller.start();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the 1-minute tip, 40 s ahead (other screens' timers post too)
                return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 30000;
            }
        });
    }

    @Test
    public void tipsThenLogoutAtTheOnlineLimit() throws Exception {
        loginAs("nobody02", null);
        server.setOnlineSeconds("nobody02", 3500);
        startTimer();
        // the 10-minute tip has passed already; the 1-minute tip comes at 3540 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals("距离今日游戏时间上限还有1分钟", ShadowToast.getTextOfLatestToast());
        assertNull(loggedOut[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(loggedOut[0] != null);
        assertNull(new AccountModel(activity).loadAccountToken());
        assertEquals("未实名用户今日体验时间已用完，请实名认证后继续游戏",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void stopHoldsThroughResume() throws Exception {
        loginAs("nobody03", null);
        server.setOnlineSeconds("nobody03", 3500);
        startTimer();
        AntiAddictController.getInstance().stop();
        AntiAddictController.getInstance().resume();
        // time for an answer that a resume after stop must not have asked for
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertNull(loggedOut[0]);
    }
}
