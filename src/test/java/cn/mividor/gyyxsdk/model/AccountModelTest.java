package cn.mividor.gyyxsdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.mividor.gyyxsdk.FeizhuTestSupport;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

/** AccountModel against the stand-in server: the sign, codes and the real-name rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountModelTest extends FeizhuTestSupport {

    private Answer login(String account, String password) throws Exception {
        Answer answer = new Answer();
        new AccountModel(activity).accountLogin(account, password, answer);
        return answer.await();
    }

    @Test
    public void signedRequestsAreAcceptedOnlyWithTheAppKey() throws Exception {
        // the password carries characters that the form encoding must keep
        server.addAccount("player01", "p&s=s+中文", null);
        Answer answer = login("player01", "p&s=s+中文");
        assertEquals(200, answer.code);
        String data = JsonUtil.getStringByJson(answer.json, "data");
        assertEquals("account", JsonUtil.getIDTypeByJson(data));
        assertFalse(JsonUtil.getIsRegisterByJson(data));
        assertNotNull(JsonUtil.getTokenByJson(answer.json));

        assertEquals("账号或密码错误", JsonUtil.getStringByJson(login("player01", "wrong1").json, "subMsg"));

        GameParamManager.init("10086", "another_key", "1", "");
        answer = login("player01", "p&s=s+中文");
        assertEquals(400, answer.code);
        assertEquals("签名错误", JsonUtil.getStringByJson(answer.json, "subMsg"));
    }

    @Test
    public void secondSmsWithinAMinuteNeedsThePictureCode() throws Exception {
        server.addAccount("player02", "secret1", "13800000002");
        AccountModel model = new AccountModel(activity);
        Answer answer = new Answer();
        model.sendSmsCode("player02", "find_password", answer);
        assertEquals("138****0002", JsonUtil.getPhoneMaskByJson(answer.await().json));
        String first = server.lastSmsCode("13800000002");

        answer = new Answer();
        model.sendSmsCode("player02", "find_password", answer);
        assertEquals("true", JsonUtil.getValueFromData(answer.await().json, "needCaptcha"));
        assertEquals(first, server.lastSmsCode("13800000002"));

        answer = new Answer();
        model.getPictureCode(answer);
        String cookie = JsonUtil.getValueFromData(answer.await().json, "cookie");
        answer = new Answer();
        model.sendSmsCodeWithCaptcha("player02", "find_password", cookie, "x", answer);
        assertEquals(400, answer.await().code);
        answer = new Answer();
        model.getPictureCode(answer);
        cookie = JsonUtil.getValueFromData(answer.await().json, "cookie");
        answer = new Answer();
        model.sendSmsCodeWithCaptcha("player02", "find_password", cookie, server.pictureCode(cookie), answer);
        assertEquals("false", JsonUtil.getValueFromData(answer.await().json, "needCaptcha"));

        answer = new Answer();
        model.resetPassword("player02", server.lastSmsCode("13800000002"), "secret2", answer);
        assertEquals(200, answer.await().code);
        assertEquals(200, login("player02", "secret2").code);
    }

    @Test
    public void realNameCheckNeedsANameAndAValidIdNumber() throws Exception {
        AccountModel model = new AccountModel(activity);
        Answer answer = new Answer();
        model.visitorLogin(answer);
        String data = JsonUtil.getStringByJson(answer.await().json, "data");
        assertEquals("visitor", JsonUtil.getIDTypeByJson(data));
        assertTrue(JsonUtil.getIsRegisterByJson(data));
        String token = JsonUtil.getTokenByJson(data);

        answer = new Answer();
        model.loadRealNameCheckSwitch("10086", token, "login", answer);
        assertEquals("true", JsonUtil.getIsSuccessByJson(answer.await().json));
        assertEquals("1", JsonUtil.getRealNameCheckTypeByJson(answer.json));
        assertEquals("visitor", JsonUtil.getRealNameCheckLoginTypeByJson(answer.json));

        String[][] refused = {{"", "110105199003070017"}, {"张三", "110105199003070018"}, {"张三", "11010519900307001"}};
        for (String[] input : refused) {
            answer = new Answer();
            model.checkIdentity(token, input[0], input[1], "login", answer);
            assertEquals(input[1], 400, answer.await().code);
        }
        answer = new Answer();
        model.checkIdentity(token, "张三", "110105199003070017", "login", answer);
        // the visitor becomes a formal account, the same token stays valid
        assertEquals(JsonUtil.getStringByJson(data, "account"), JsonUtil.getTrueAccount(answer.await().json));
        assertEquals(JsonUtil.getPassword(data), JsonUtil.getPassword(answer.json));

        answer = new Answer();
        model.loadRealNameCheckSwitch("10086", token, "pay", answer);
        assertEquals("-1", JsonUtil.getRealNameCheckTypeByJson(answer.await().json));
        assertEquals("account", JsonUtil.getRealNameCheckLoginTypeByJson(answer.json));
    }
}
