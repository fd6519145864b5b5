/*
 * Tests OpenSDK's static calls with a logged-in player, driving its web dialogs by fetching each
 * loaded page from the server and following one of its links. setUp gives the device a random
 * Android ID, shows login and follows the first link of the login page. It then waits for a toast
 * containing user_id before any test runs. follow acts as the player's tap: it finds the dialog by
 * tag, waits for a URL holding the expected part, fetches that page, picks the numbered href and
 * hands the absolute URL to the web view's client.
 */
package org.cocos2dx.javascript.garvevio;

import static org.cocos2dx.javascript.HostSupport.script;
import static org.cocos2dx.javascript.HostSupport.scripts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import cn.mividor.extension.common.Recorder;

import com.garvevio.opensdk.BaseWebDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.HostSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The GarveVio bridge as the game's script calls it; the web pages are played as the player would. */
@RunWith(RobolectricTestRunner.class)
public class OpenSDKTest {
    private AppActivity game;
    private int from;

    @Before
    public void setUp() throws Exception {
        HostSupport.startServers();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // a device of its own, so each test has its own account on the server
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        from = scripts();
        OpenSDK.showLogin();
        follow("GarveVioDialog", "/auth/login", 0);
        // String.valueOf turns a missing toast into "null", so contains is never called on null
        // while waiting.
        Recorder.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("\"user_id\""));
    }

    /** Waits for the web dialog's page and follows the page's link with the given index. */
    private void follow(String tag, String urlPart, int link) throws Exception {
        BaseWebDialog[] dialog = new BaseWebDialog[1];
        String[] url = new String[1];
        Recorder.waitUntil(() -> {
            dialog[0] = (BaseWebDialog) game.getFragmentManager().findFragmentByTag(tag);
            // The URL stays null until the dialog is found and its web view exists, which keeps
            // the wait polling instead of throwing.
            url[0] = dialog[0] == null || dialog[0].webView == null ? null : shadowOf(dialog[0].webView).getLastLoadedUrl();
            return url[0] != null && url[0].contains(urlPart);
        });
        try (InputStream in = new URL(url[0]).openStream(); Scanner page = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole page as one token, so every href on
            // it can be matched.
            Matcher links = Pattern.compile("href=\"([^\"]*)\"").matcher(page.useDelimiter("\\A").next());
            // find runs link + 1 times, so index 0 is the first href; for link 2 it runs three
            // times and group(1) is the third href.
            for (int i = 0; i <= link; i++) {
                links.find();
            }
            String next = new URL(new URL(url[0]), links.group(1)).toString();
            // Passing the URL to shouldOverrideUrlLoading gives it to the dialog's own client, as
            // a tapped link would.
            shadowOf(dialog[0].webView).getWebViewClient().shouldOverrideUrlLoading(dialog[0].webView, next);
        }
    }

    @Test
    public void logoutReachesTheGame() throws Exception {
        OpenSDK.LoginOut();

        assertEquals("SdkMgr.instance.loginAccountOutResult()", script(from, "SdkMgr"));
        assertEquals("用户注销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreShowsItsToast() throws Exception {
        OpenSDK.restore();

        Recorder.waitUntil(() -> "恢复已购商品".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unpaidPurchaseFailsInTheGame() throws Exception {
        OpenSDK.purchase("open1", "gem_60", "u1", "钻石", 0.99f, 1, "cp-1", "", 0, 0, "");
        // The gem_60 payment page is opened and its first link followed; the order stays unpaid,
        // so the game gets false.
        follow("PaymentDialog", "product_id=gem_60", 0);

        assertEquals("cc.PayMgr.CallPaymentResult(false)", script(from, "cc.PayMgr"));
    }
}
