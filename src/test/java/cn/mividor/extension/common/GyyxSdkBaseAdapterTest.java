/*
 * Robolectric tests of GyyxSdkBaseAdapter through an empty anonymous subclass, given a real
 * activity context and a fresh UserInfo. Each test hands the adapter a Recorder and waits for its
 * callback, covering the fingerprint request and its stored copy, the fingerprint error before a
 * context exists, a refused token, and the recharge parameter checks.
 */
package cn.mividor.extension.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import cn.mividor.extension.util.SharePrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.platform.PlatformServer;

/** The unified platform's part of the adapter (the life fingerprint and the token and recharge-parameter branches). */
@RunWith(RobolectricTestRunner.class)
public class GyyxSdkBaseAdapterTest {
    private final GyyxConfigParameters config =
            new GyyxConfigParameters("10086", "feizhu_demo_key", "1", "landscape", "{}");
    private GyyxSdkBaseAdapter adapter;

    @Before
    public void setUp() {
        // The platform server is started before each test so the adapter's network calls get
        // answers.
        PlatformServer.ensureStarted();
        adapter = new GyyxSdkBaseAdapter() {
        };
        adapter.mContext = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.userInfo = new UserInfo();
    }

    @Test
    public void fingerprintComesFromPlatformAndIsKept() throws Exception {
        Recorder fingerprint = new Recorder();
        adapter.getGyyxLifeFingerprint(fingerprint);

        assertEquals("complete", fingerprint.await().what);
        String value = fingerprint.bundle.getString("finger_print");
        assertFalse(TextUtils.isEmpty(value));
        // The same fingerprint is expected in the gyyxsdk_info shared preferences under
        // finger_print.
        assertEquals(value, SharePrefHelper.getStringFromSp(adapter.mContext, "gyyxsdk_info", "finger_print"));
    }

    @Test
    public void fingerprintBeforeInitIsEmptyNotNull() throws Exception {
        // A null context stands for a call before init; the error bundle must then carry an empty
        // string rather than null.
        adapter.mContext = null;
        Recorder fingerprint = new Recorder();
        adapter.getGyyxLifeFingerprint(fingerprint);

        assertEquals("error", fingerprint.await().what);
        assertEquals("", fingerprint.bundle.getString("finger_print"));
        assertFalse(TextUtils.isEmpty(fingerprint.bundle.getString("err_message")));
    }

    @Test
    public void refusedTokenEndsInErrMessage() throws Exception {
        Recorder login = new Recorder();

        // A refused token makes uploadToken return false, report the error through the listener
        // and leave the user id unset.
        assertFalse(adapter.uploadToken(config, login, "not-a-feizhu-token", ""));
        assertEquals("error", login.await().what);
        assertEquals("登录已失效，请重新登录", login.bundle.getString("err_message"));
        assertNull(adapter.userInfo.getID());
    }

    @Test
    public void badRechargeParametersAreRefused() {
        assertRefused(0, 1, "order-1");
        assertRefused(6, 0, "order-1");
        assertRefused(6, 1, "");
        // Zero price, zero count and an empty order id are each refused on their own; only the
        // full valid set passes.
        assertTrue(adapter.rechargeParamJudge(6, 1, "order-1", new Recorder()));
    }

    private void assertRefused(double price, int count, String order) {
        Recorder recharge = new Recorder();
        assertFalse(adapter.rechargeParamJudge(price, count, order, recharge));
        // what is read without await, so the refusal must reach the listener synchronously inside
        // rechargeParamJudge.
        assertEquals("error", recharge.what);
        assertFalse(TextUtils.isEmpty(recharge.bundle.getString("err_message")));
    }
}
