/*
 * Logs in through AccountModel against the test server and checks that the request is form encoded
 * and signed with the key set in GameParamManager. The same password is sent twice: once with the
 * init key, which succeeds, and once after switching to a different key, which the server rejects.
 */
package cn.mividor.gyyxsdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.mividor.gyyxsdk.FeizhuJobSupport;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

/** AccountModel's requests: their form encoding and their sign with the app key. */
@RunWith(RobolectricTestRunner.class)
public class AccountModelTest extends FeizhuJobSupport {

    /**
     * Blocks until the answer arrives and returns it with its status code and body.
     */
    private Answer login(String account, String password) throws Exception {
        Answer answer = new Answer();
        new AccountModel(activity).accountLogin(account, password, answer);
        return answer.await();
    }

    @Test
    public void signedRequestsAreAcceptedOnlyWithTheAppKey() throws Exception {
        init();
        // the password carries characters that the form encoding must keep
        server.addAccount("player01", "p&s=s+中文", null);
        Answer answer = login("player01", "p&s=s+中文");
        assertEquals(200, answer.code);
        assertNotNull(JsonUtil.getTokenByJson(answer.json));

        // Only the key changes, so the 400 and the 签名错误 subMsg show that the signature depends on
        // the key.
        GameParamManager.init("10086", "another_key", "1", "");
        answer = login("player01", "p&s=s+中文");
        assertEquals(400, answer.code);
        assertEquals("签名错误", JsonUtil.getStringByJson(answer.json, "subMsg"));
    }
}
