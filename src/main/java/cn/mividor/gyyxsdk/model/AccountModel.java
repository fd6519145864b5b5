/*
 * Builds request maps for the account server and hands them to BaseModel's request methods, one
 * method per UrlEnum endpoint. Responses go to the GyyxModelListener the caller passes in. Every
 * map starts from getBaseRequestMap, and calls made for a logged-in user add the token through
 * tokenMap. The save, load and clean methods keep the current login in system data under
 * SharepreferenceEnum keys, and cleanAll removes the current-login keys while keeping
 * LAST_TIME_LOGIN_TYPE.
 */
package cn.mividor.gyyxsdk.model;

import android.content.Context;

import java.util.HashMap;

import cn.mividor.gyyxsdk.utils.UrlEnum;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;

/**
 * 帐号相关：登录、注册、短信、图形验证码、找回密码、绑定手机、实名、游客升级、防沉迷，以及本机保存的登录信息
 */
public class AccountModel extends BaseModel {

    public AccountModel(Context context) {
        super(context);
    }

    public void saveAccountToken(String token) {
        saveSystemData(SharepreferenceEnum.ACCOUNT_TOKEN, token);
    }

    public void saveLoginType(String loginType) {
        saveSystemData(SharepreferenceEnum.LOGIN_TYPE, loginType);
    }

    /**
     * Stored under a separate key from LOGIN_TYPE, so it survives cleanAll.
     */
    public void saveLastTimeLoginType(String loginType) {
        saveSystemData(SharepreferenceEnum.LAST_TIME_LOGIN_TYPE, loginType);
    }

    public void savePhoneMask(String phoneMask) {
        saveSystemData(SharepreferenceEnum.PHONE_MASK, phoneMask);
    }

    public void saveAccountMask(String accountMask) {
        saveSystemData(SharepreferenceEnum.ACCOUNT_MASK, accountMask);
    }

    public void saveBindPhoneType(String bindPhoneType) {
        saveSystemData(SharepreferenceEnum.BIND_PHONE_TYPE, bindPhoneType);
    }

    public String loadAccountToken() {
        return getSystemData(SharepreferenceEnum.ACCOUNT_TOKEN);
    }

    public String loadLoginType() {
        return getSystemData(SharepreferenceEnum.LOGIN_TYPE);
    }

    public String loadPhoneMask() {
        return getSystemData(SharepreferenceEnum.PHONE_MASK);
    }

    /**
     * 清除当前登录的信息（上次登录方式保留）
     */
    public void cleanAll() {
        // Clears the five keys written by the save methods above, except LAST_TIME_LOGIN_TYPE. A
        // new current-login key added to the saves must be cleared here too, or it outlives
        // cleanAll.
        cleanSystemData(SharepreferenceEnum.ACCOUNT_TOKEN);
        cleanSystemData(SharepreferenceEnum.LOGIN_TYPE);
        cleanSystemData(SharepreferenceEnum.PHONE_MASK);
        cleanSystemData(SharepreferenceEnum.ACCOUNT_MASK);
        cleanSystemData(SharepreferenceEnum.BIND_PHONE_TYPE);
    }

    /**
     * Base request fields plus token, the starting map for every call made for a logged-in user.
     */
    private HashMap<String, String> tokenMap(String token) {
        HashMap<String, String> map = getBaseRequestMap();
        map.put("token", token);
        return map;
    }

    /**
     * 实名开关，data：checkRealNameType、loginType
     *
     * @param requestType login、register、pay、upgrade
     */
    public void loadRealNameCheckSwitch(String appId, String token, String requestType, GyyxModelListener glm) {
        HashMap<String, String> map = tokenMap(token);
        map.put("appId", appId);
        map.put("requestType", requestType);
        postRequest(UrlEnum.REAL_NAME_SWITCH, map, glm);
    }

    public void accountLogin(String account, String password, GyyxModelListener glm) {
        HashMap<String, String> map = getBaseRequestMap();
        map.put("account", account);
        map.put("password", password);
        postRequest(UrlEnum.ACCOUNT_LOGIN, map, glm);
    }

    /**
     * 游客登录，服务器按设备号找到或建立游客帐号
     */
    public void visitorLogin(GyyxModelListener glm) {
        // Sends only the base fields, with no account or token.
        postRequest(UrlEnum.VISITOR_LOGIN, getBaseRequestMap(), glm);
    }

    public void accountRegister(String account, String password, GyyxModelListener glm) {
        HashMap<String, String> map = getBaseRequestMap();
        map.put("account", account);
        map.put("password", password);
        postRequest(UrlEnum.ACCOUNT_REGISTER, map, glm);
    }

    /**
     * 发送短信验证码，data：needCaptcha（true 时须先做图形验证）、phoneMask
     *
     * @param smsType find_password、bind_phone、visitor_upgrade
     */
    public void sendSmsCode(String phoneOrAccount, String smsType, GyyxModelListener glm) {
        // Same as the captcha variant with a null cookie, so neither a cookie nor a captcha field
        // is sent.
        sendSmsCodeWithCaptcha(phoneOrAccount, smsType, null, null, glm);
    }

    public void sendSmsCodeWithCaptcha(String phoneOrAccount, String smsType, String cookie, String captchaCode,
                                       GyyxModelListener glm) {
        HashMap<String, String> map = getBaseRequestMap();
        // The value goes under the phone key even when an account name is passed.
        map.put("phone", phoneOrAccount);
        map.put("smsType", smsType);
        // The captcha code is sent only together with the cookie. For example, a null cookie with
        // code "1234" sends neither.
        if (cookie != null) {
            map.put("cookie", cookie);
            map.put("captcha", captchaCode);
        }
        postRequest(UrlEnum.SEND_SMS_CODE, map, glm);
    }

    /**
     * 图形验证码，data：cookie、image（base64 的 png）
     */
    public void getPictureCode(GyyxModelListener glm) {
        // The only GET request in this class.
        getRequest(UrlEnum.PICTURE_CODE, getBaseRequestMap(), glm);
    }

    public void resetPassword(String account, String smsCode, String newPassword, GyyxModelListener glm) {
        HashMap<String, String> map = getBaseRequestMap();
        map.put("account", account);
        map.put("smsCode", smsCode);
        map.put("password", newPassword);
        postRequest(UrlEnum.RESET_PASSWORD, map, glm);
    }

    public void bindPhone(String token, String phone, String smsCode, GyyxModelListener glm) {
        HashMap<String, String> map = tokenMap(token);
        map.put("phone", phone);
        map.put("smsCode", smsCode);
        postRequest(UrlEnum.BIND_PHONE, map, glm);
    }

    /**
     * 实名认证，data：loginType，游客另有 trueAccount、password（转成的正式帐号）
     */
    public void checkIdentity(String token, String realName, String idCardNumber, String requestType, GyyxModelListener glm) {
        HashMap<String, String> map = tokenMap(token);
        map.put("realName", realName);
        map.put("idCardNumber", idCardNumber);
        map.put("requestType", requestType);
        postRequest(UrlEnum.CHECK_IDENTITY, map, glm);
    }

    public void visitorUpgradeByAccount(String token, String account, String password, GyyxModelListener glm) {
        HashMap<String, String> map = tokenMap(token);
        map.put("account", account);
        map.put("password", password);
        postRequest(UrlEnum.VISITOR_UPGRADE_ACCOUNT, map, glm);
    }

    /**
     * Unlike the account route, this one also sends an SMS code.
     */
    public void visitorUpgradeByPhone(String token, String phone, String smsCode, String password, GyyxModelListener glm) {
        HashMap<String, String> map = tokenMap(token);
        map.put("phone", phone);
        map.put("smsCode", smsCode);
        map.put("password", password);
        postRequest(UrlEnum.VISITOR_UPGRADE_PHONE, map, glm);
    }

    /**
     * 防沉迷登录配置，AntiConfigInfo.covert4Json 解析
     */
    public void loadAntiConfig(String token, GyyxModelListener glm) {
        // Uses postRequestNoLoading instead of postRequest. loadAntiOnline does the same, and
        // these two are the only calls in this class that do.
        postRequestNoLoading(UrlEnum.ANTI_CONFIG, tokenMap(token), glm);
    }

    /**
     * 今日在线时长，AntiOnlineInfo.covert4Json 解析
     */
    public void loadAntiOnline(String token, GyyxModelListener glm) {
        postRequestNoLoading(UrlEnum.ANTI_ONLINE, tokenMap(token), glm);
    }
}
