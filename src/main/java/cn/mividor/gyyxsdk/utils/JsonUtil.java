/*
 * Reads single fields out of server JSON responses as strings. getStringByJson parses the text and
 * returns one top-level value as text. getValueFromData applies it twice to reach data.key, and
 * getTopOrData combines the two, so each field getter tries the top level first and then the data
 * object. Parse failures and missing values give null instead of an exception.
 */
package cn.mividor.gyyxsdk.utils;

import org.json.JSONObject;

/**
 * 服务器返回 json 的读取。读不到时返回 null，从不抛出异常。
 * getXxxByJson 先读顶层的字段，顶层没有时再读 data 中的字段。
 */
public class JsonUtil {

    /**
     * 读取顶层字段：对象返回 json 文本，数字、布尔返回字符串；null、缺失或非 json 返回 null
     */
    public static String getStringByJson(String json, String key) {
        try {
            // opt gives Java null for a missing key, so no exception is raised for absent fields.
            Object value = new JSONObject(json).opt(key);
            // An explicit JSON null comes back as JSONObject.NULL rather than Java null, so both
            // count as absent.
            if (value == null || value == JSONObject.NULL) {
                return null;
            }
            return value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 读取 data.key
     */
    public static String getValueFromData(String json, String key) {
        // When data is missing or is not parseable, the inner call returns null and the outer
        // parse fails, so the result is null.
        return getStringByJson(getStringByJson(json, "data"), key);
    }

    private static String getTopOrData(String json, String key) {
        String value = getStringByJson(json, key);
        // A top-level value wins even when data holds the same key; for example,
        // {"token":"a","data":{"token":"b"}} gives "a".
        return value != null ? value : getValueFromData(json, key);
    }

    public static String getMessageByJson(String json) {
        return getTopOrData(json, "message");
    }

    public static String getIDTypeByJson(String json) {
        // Reads the same loginType key as getRealNameCheckLoginTypeByJson.
        return getTopOrData(json, "loginType");
    }

    public static String getTokenByJson(String json) {
        return getTopOrData(json, "token");
    }

    public static String getAccountMaskByJson(String json) {
        return getTopOrData(json, "accountMask");
    }

    public static String getPhoneMaskByJson(String json) {
        return getTopOrData(json, "phoneMask");
    }

    public static String getBindPhoneTypeByJson(String json) {
        return getTopOrData(json, "bindPhoneType");
    }

    /**
     * 是否为新注册的帐号
     */
    public static boolean getIsRegisterByJson(String json) {
        // A boolean true and the string "true" both match, because the value is compared as text.
        // Anything else, including null, gives false.
        return "true".equals(getTopOrData(json, "isRegister"));
    }

    public static String getUserMaskByJson(String json) {
        return getTopOrData(json, "userMask");
    }

    /**
     * 返回 "true" 或 "false"
     */
    public static String getIsSuccessByJson(String json) {
        return getTopOrData(json, "success");
    }

    public static String getRealNameCheckTypeByJson(String json) {
        return getTopOrData(json, "checkRealNameType");
    }

    public static String getRealNameCheckLoginTypeByJson(String json) {
        return getTopOrData(json, "loginType");
    }

    public static String getTrueAccount(String json) {
        return getTopOrData(json, "trueAccount");
    }

    public static String getPassword(String json) {
        return getTopOrData(json, "password");
    }
}
