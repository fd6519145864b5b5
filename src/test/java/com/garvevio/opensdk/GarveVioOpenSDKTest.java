/*
 * Tests GarveVioOpenSDK against a local GarveVioServer. Login and payment run in BaseWebDialog
 * fragments found by tag. The tests play those pages: they fetch the URL the web view last loaded,
 * pull out its href links, and hand one to the dialog's WebViewClient as a navigation. Results
 * land in Result or Pay, and Result.code parses an error through ResponseThrowable so codes can be
 * compared. The server's accounts and orders maps are read or edited to check or force its state.
 */
package com.garvevio.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.JsResult;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.util.SdkContext;

import org.json.JSONObject;
import cn.mividor.extension.common.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.garvevio.GarveVioServer;

@RunWith(RobolectricTestRunner.class)
public class GarveVioOpenSDKTest {
    /**
     * The server's address; bindEmail and the payment callback URL are built on it.
     */
    private static final String BASE = "http://127.0.0.1:18082";

    private GarveVioServer server;
    private ActivityController<Activity> game;
    private Activity activity;

    /**
     * The fields are volatile because the test thread polls done() while callbacks may set them
     * from another thread.
     */
    static class Result implements GarveVioCallback {
        volatile String ok;
        volatile String error;

        @Override
        public void onSuccess(String result) {
            ok = result;
        }

        @Override
        public void onError(String e) {
            error = e;
        }

        boolean done() {
            return ok != null || error != null;
        }

        /**
         * Parses the stored error, so it is only meaningful once onError has run.
         */
        int code() {
            return new ResponseThrowable(error).code;
        }
    }

    static class Pay implements PaymentCallback {
        String complete;
        String error;
        boolean canceled;

        @Override
        public void onComplete(String result) {
            complete = result;
        }

        @Override
        public void onError(String e) {
            error = e;
        }

        @Override
        public void onCancel() {
            canceled = true;
        }
    }

    @Before
    public void setUp() {
        server = GarveVioServer.ensureStarted();
        // Clears any app id that an earlier test left in SdkContext.
        SdkContext.setAppId(null);
        // The controller is kept so a test can pause, stop and resume the activity.
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        // a device of its own for each test, so each test has its own account on the server
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        Recorder.waitUntil(condition);
    }

    private static Result await(Result result) throws Exception {
        waitFor(result::done);
        return result;
    }

    /** The dialog under the tag once its web view has loaded a URL containing the given text. */
    private BaseWebDialog dialog(String tag, String urlPart) throws Exception {
        BaseWebDialog[] found = new BaseWebDialog[1];
        waitFor(() -> {
            found[0] = (BaseWebDialog) activity.getFragmentManager().findFragmentByTag(tag);
            String url = found[0] == null || found[0].webView == null ? null
                    : shadowOf(found[0].webView).getLastLoadedUrl();
            return url != null && url.contains(urlPart);
        });
        return found[0];
    }

    private static String loaded(BaseWebDialog dialog) {
        return shadowOf(dialog.webView).getLastLoadedUrl();
    }

    /** The page navigates: the dialog's WebViewClient is handed the URL. */
    private static boolean navigate(BaseWebDialog dialog, String url) {
        // Returns what shouldOverrideUrlLoading returns; the tests expect true where the dialog
        // handles the URL itself.
        return shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, url);
    }

    /** Loads the page as the web view would and returns its links. */
    private static List<String> links(String url) throws Exception {
        List<String> links = new ArrayList<>();
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(s.useDelimiter("\\A").next());
            while (m.find()) {
                links.add(new URL(new URL(url), m.group(1)).toString());
            }
        }
        return links;
    }

    /** Binds an email on the bind page as its form would, and returns the URL it ends on. */
    private static String bindEmail(String userId, String token) throws Exception {
        // HttpURLConnection follows redirects, so after the body is read getURL gives the URL the
        // submit ends on.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/user/bind_email/submit?user_id="
                + userId + "&token=" + token + "&email=player@example.com").openConnection();
        c.getInputStream().close();
        return c.getURL().toString();
    }

    private JSONObject login() throws Exception {
        Result result = new Result();
        GarveVioOpenSDK.initialize(result, activity);
        return finishLogin(result);
    }

    /** Plays the web login page of the login started with the given callback. */
    private JSONObject finishLogin(Result result) throws Exception {
        BaseWebDialog dialog = dialog("GarveVioDialog", "/auth/login");
        // The first link on the login page completes the login, and the dialog must take over that
        // navigation.
        assertTrue(navigate(dialog, links(loaded(dialog)).get(0)));
        return new JSONObject(await(result).ok);
    }

    /** Starts a purchase and opens its payment page; returns the page's pay and cancel links. */
    private List<String> purchase(Pay pay, String productId) throws Exception {
        // The order's uuid is "cp_" plus the product id. On the payment page, link 0 pays and link
        // 1 cancels.
        GarveVioOpenSDK.getInstance().purchase(pay, activity, productId, "cp_" + productId, null);
        return links(loaded(dialog("PaymentDialog", "product_id=" + productId)));
    }

    private static Result productsQueried() {
        Result result = new Result();
        GarveVioOpenSDK.getInstance().queryProducts(result);
        return result;
    }

    private boolean paymentClosed() {
        return activity.getFragmentManager().findFragmentByTag("PaymentDialog") == null;
    }

    private static String orderId(String link) {
        return Uri.parse(link).getQueryParameter("order_id");
    }

    @Test
    public void missingAppIdReportsError1000AndAnotherKeyIsRefused() throws Exception {
        // The package's mutable metadata, so removing the key hides the app id from initialize.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.remove("com.garvevio.APP_ID");
        Result result = new Result();

        // A missing app id makes initialize return null and report code 1000 at once, with no
        // wait.
        assertNull(GarveVioOpenSDK.initialize(result, activity));
        assertEquals(1000, result.code());

        // requests signed with a key the server does not hold for the app id: no login
        metaData.putString("com.garvevio.APP_ID", "gv_app_fate_fantasy");
        metaData.putString("com.garvevio.PUBLIC_KEY", "another_key");
        Result refused = new Result();
        GarveVioOpenSDK.initialize(refused, activity);
        assertEquals(403, await(refused).code());
    }

    @Test
    public void webLoginThenCachedLogin() throws Exception {
        JSONObject first = login();
        String userId = first.getString("user_id");
        // A first login reports bindedReward 0.
        assertEquals(0, first.getInt("bindedReward"));

        // the next start uses the stored login; the server still offers the bind-email page
        Result second = new Result();
        GarveVioOpenSDK.initialize(second, activity);
        // The second start uses the stored login but shows the bind-email page. Handing the dialog
        // the URL that the bind ends on finishes the login with the same user_id.
        BaseWebDialog bind = dialog("GarveVioDialog", "/user/bind_email");
        assertTrue(navigate(bind, bindEmail(userId, first.getString("token"))));
        assertEquals(userId, new JSONObject(await(second).ok).getString("user_id"));

        Result third = new Result();
        GarveVioOpenSDK.initialize(third, activity);
        // The third start reports exactly the same JSON as the second.
        assertEquals(second.ok, await(third).ok);
        assertEquals(userId, SdkContext.getAuthInfo().getUserId());
    }

    @Test
    public void loginInTheBackgroundReplacesTheEarlierDialog() throws Exception {
        GarveVioOpenSDK.initialize(new Result(), activity);
        BaseWebDialog earlier = dialog("GarveVioDialog", "/auth/login");
        // Paused, saved and stopped, as a game sent to the background. A new initialize then
        // replaces the earlier dialog, and the login finishes once the activity is resumed.
        game.pause().saveInstanceState(new Bundle()).stop();

        Result again = new Result();
        GarveVioOpenSDK.initialize(again, activity);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("GarveVioDialog") != earlier);
        game.start().resume();
        finishLogin(again);
    }

    @Test
    public void bindUserIdLinksTheGameAccount() throws Exception {
        String userId = login().getString("user_id");

        GarveVioOpenSDK.getInstance().bindUserId("role_42");

        // bindUserId has no callback, so the test waits on the server account's gameUserId.
        waitFor(() -> "role_42".equals(server.accounts.get(userId).gameUserId));
    }

    @Test
    public void licenceIsRefused() throws Exception {
        login();
        Result result = new Result();

        GarveVioOpenSDK.getInstance().checkLicense(result);

        assertEquals(403, await(result).code());
    }

    @Test
    public void rewardIsQueriedThenCachedOnceBound() throws Exception {
        JSONObject login = login();
        Result before = new Result();
        GarveVioOpenSDK.getInstance().checkReward(before);
        // The reward is 0 before binding and 1 after. A later call returns the same string as the
        // bound one.
        assertEquals(0, new JSONObject(await(before).ok).getInt("bindedReward"));

        bindEmail(login.getString("user_id"), login.getString("token"));
        Result bound = new Result();
        GarveVioOpenSDK.getInstance().checkReward(bound);
        assertEquals(1, new JSONObject(await(bound).ok).getInt("bindedReward"));

        Result cached = new Result();
        GarveVioOpenSDK.getInstance().checkReward(cached);
        assertEquals(bound.ok, cached.ok);
    }

    @Test
    public void orderInfoById() throws Exception {
        login();
        String orderId = orderId(purchase(new Pay(), "gem_300").get(0));
        Result result = new Result();

        GarveVioOpenSDK.getInstance().getOrderInfoById(result, orderId);

        JSONObject order = new JSONObject(await(result).ok).getJSONObject("data");
        assertEquals("gem_300", order.getString("product_id"));
        assertEquals("cp_gem_300", order.getString("uuid"));
        // An order made by purchase stays "unpaid" until the server's copy is changed.
        assertEquals("unpaid", order.getString("status"));
    }

    @Test
    public void consumeTakesOnlyAPaidOrder() throws Exception {
        login();
        String orderId = orderId(purchase(new Pay(), "gem_60").get(0));
        Result unpaid = new Result();
        GarveVioOpenSDK.getInstance().consume(unpaid, orderId, "gem_60");
        // consume refuses an unpaid order with 402; once the server marks it paid, the same call
        // succeeds.
        assertEquals(402, await(unpaid).code());

        server.orders.get(orderId).status = "paid";
        Result paid = new Result();
        GarveVioOpenSDK.getInstance().consume(paid, orderId, "gem_60");
        assertTrue(new JSONObject(await(paid).ok).getJSONObject("data").getBoolean("consumed"));
    }

    @Test
    public void apisReport401BeforeLoginAndAfterLogout() throws Exception {
        Result login = new Result();
        GarveVioOpenSDK.initialize(login, activity);
        Result early = new Result();
        GarveVioOpenSDK.getInstance().checkReward(early);
        // Before the login finishes, checkReward reports 401 at once, as it is read without a
        // wait.
        assertEquals(401, early.code());

        finishLogin(login);
        Result logout = new Result();
        GarveVioOpenSDK.getInstance().logout(logout, activity);
        // Logout reports this exact JSON and clears AuthStorage's app info and cached data.
        assertEquals("{\"code\":200,\"message\":\"success\"}", logout.ok);
        assertNull(AuthStorage.getAppInfo());
        assertNull(AuthStorage.getCacheData());

        Result after = new Result();
        GarveVioOpenSDK.getInstance().queryProducts(after);
        assertEquals(401, after.code());
    }

    @Test
    public void unpaidPurchaseReportsError() throws Exception {
        login();
        Pay pay = new Pay();
        List<String> links = purchase(pay, "gem_60");
        BaseWebDialog payment = dialog("PaymentDialog", "access_token=");
        // the page's alert is shown, then answered so that its script goes on
        boolean[] answered = new boolean[1];
        // onJsAlert is called directly with a JsResult whose receiver sets answered. The dialog
        // shows the message as a toast and answers the alert.
        shadowOf(payment.webView).getWebChromeClient().onJsAlert(payment.webView, loaded(payment), "Pay 0.99?",
                new JsResult(result -> answered[0] = true));
        assertEquals("Pay 0.99?", ShadowToast.getTextOfLatestToast());
        assertTrue(answered[0]);

        // The order is unpaid, so paying ends in onError with 402, with no cancel and no
        // completion.
        assertTrue(navigate(payment, links.get(0)));

        waitFor(() -> pay.error != null);
        assertEquals(402, new ResponseThrowable(pay.error).code);
        assertFalse(pay.canceled);
        assertNull(pay.complete);
    }

    @Test
    public void paymentCancelCloseAndPageError() throws Exception {
        login();
        Pay canceled = new Pay();
        String cancelLink = purchase(canceled, "gem_60").get(1);
        // The cancel link calls onCancel, and then the payment dialog closes.
        navigate(dialog("PaymentDialog", ""), cancelLink);
        assertTrue(canceled.canceled);
        waitFor(this::paymentClosed);

        Pay closed = new Pay();
        purchase(closed, "gem_60");
        // closePaymentUI closes the dialog without calling onCancel.
        GarveVioOpenSDK.getInstance().closePaymentUI();
        waitFor(this::paymentClosed);
        assertFalse(closed.canceled);

        Pay failed = new Pay();
        purchase(failed, "gem_60");
        // A success callback URL carrying a message ends in onError with code 10003.
        navigate(dialog("PaymentDialog", ""), BASE + "/payment/callback/success?message=declined");
        assertEquals(10003, new ResponseThrowable(failed.error).code);
    }

    @Test
    public void staleAccessTokenIsAuthenticatedAgain() throws Exception {
        login();
        // a valid access token first, so the dialog starts no refresh of its own
        await(productsQueried());
        Pay pay = new Pay();
        String payLink = purchase(pay, "gem_60").get(0);
        // The token is made stale after the payment page has loaded. Paying then fails with 8001,
        // and the SDK obtains a new valid token.
        SdkContext.getAuthInfo().setAccessToken("stale");

        navigate(dialog("PaymentDialog", ""), payLink);

        waitFor(() -> pay.error != null);
        assertEquals(8001, new ResponseThrowable(pay.error).code);
        waitFor(() -> SdkContext.getAuthInfo().isValid()
                && !"stale".equals(SdkContext.getAuthInfo().getAccessToken()));
    }

    @Test
    public void purchasesAreRestoredAfterTokenRefresh() throws Exception {
        login();
        // Right after login there is no valid token; queryPurchases obtains one and returns an
        // empty data array.
        assertFalse(SdkContext.getAuthInfo().hasValidToken());
        Result none = new Result();
        GarveVioOpenSDK.getInstance().queryPurchases(none);
        assertEquals(0, new JSONObject(await(none).ok).getJSONArray("data").length());
        assertTrue(SdkContext.getAuthInfo().hasValidToken());

        String orderId = orderId(purchase(new Pay(), "month_card").get(0));
        server.orders.get(orderId).status = "paid";
        Result restored = new Result();
        // With its order marked paid on the server, restorePurchases lists that month_card order
        // first.
        GarveVioOpenSDK.getInstance().restorePurchases(restored, "month_card");
        assertEquals(orderId, new JSONObject(await(restored).ok).getJSONArray("data")
                .getJSONObject(0).getString("order_id"));
    }

    @Test
    public void productsAreListed() throws Exception {
        login();

        // The product list JSON includes gem_60.
        assertTrue(await(productsQueried()).ok.contains("\"product_id\":\"gem_60\""));
    }
}
