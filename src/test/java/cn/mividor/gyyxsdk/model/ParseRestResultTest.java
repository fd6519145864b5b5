/*
 * Feeds BaseModel.parseRestResult hand-made status and body pairs and checks, for each, whether
 * the listener is called, with what code and body, and which toast or dialog the player sees. A
 * 200 passes through unchanged; ordinary 400 errors pass through with their message toasted, or
 * shown as a dialog for an anti-addiction refusal; Special Error and html pages never reach the
 * listener; server and network failures reach it as -1.
 */
package cn.mividor.gyyxsdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.mividor.gyyxsdk.FeizhuTestSupport;
import cn.mividor.gyyxsdk.utils.RestResult;

/** BaseModel.parseRestResult: which answer reaches the listener, and what the player is shown. */
@RunWith(RobolectricTestRunner.class)
public class ParseRestResultTest extends FeizhuTestSupport {

    /**
     * Resets the toast and dialog shadows so each call's message is read fresh, then idles the
     * main looper so UI work posted by the parser has run before the answer is inspected.
     */
    private Answer parse(int status, String content) {
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        Answer answer = new Answer();
        new BaseModel(activity).parseRestResult(new RestResult(status, content), answer, true, true);
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /**
     * Returns null when no dialog has been shown since the last reset.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void successAndRequestErrors() {
        String ok = "{\"success\":true,\"message\":\"ok\",\"data\":true}";
        Answer answer = parse(200, ok);
        assertEquals(200, answer.code);
        assertEquals(ok, answer.json);

        String wrong = "{\"success\":false,\"messageType\":\"Request Error\",\"code\":1001,\"subMsg\":\"账号或密码错误\",\"message\":\"账号或密码错误\",\"data\":null}";
        answer = parse(400, wrong);
        assertEquals(400, answer.code);
        assertEquals(wrong, answer.json);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        // only data.message holds the text
        answer = parse(400, "{\"success\":false,\"data\":{\"message\":\"请稍后再试\"}}");
        assertEquals(400, answer.code);
        assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast());

        // an anti-addiction refusal is shown as a dialog
        answer = parse(400, "{\"success\":false,\"messageType\":\"Request Error\",\"code\":1,\"subMsg\":\"未成年人禁止登录\",\"data\":\"anti_addict\"}");
        assertEquals(400, answer.code);
        assertEquals("未成年人禁止登录", dialogMessage());
    }

    @Test
    public void specialServerAndNetworkErrors() {
        // "Special Error" only shows its dialog: the listener never hears of it
        Answer answer = parse(400, "{\"messageType\":\"Special Error\",\"subMsg\":\"帐号已冻结\"}");
        assertFalse(answer.done);
        assertEquals("帐号已冻结", dialogMessage());
        answer = parse(500, "{\"data\":{\"messageType\":\"Special Error\",\"subMsg\":\"维护中\"}}");
        assertFalse(answer.done);
        assertEquals("维护中", dialogMessage());

        // A 500 without Special Error reaches the listener as -1 with a generic busy toast, not
        // the server's subMsg.
        answer = parse(500, "{\"subMsg\":\"内部错误\"}");
        assertEquals(-1, answer.code);
        assertEquals("服务器繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());

        // A status of -1 with no body is a failed connection: code -1, json null.
        answer = parse(-1, null);
        assertEquals(-1, answer.code);
        assertNull(answer.json);
        assertEquals("网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());

        // an html page (a portal or proxy) counts as no network and ends without a callback
        answer = parse(200, "<!DOCTYPE html><html></html>");
        assertFalse(answer.done);
        assertEquals("网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }
}
