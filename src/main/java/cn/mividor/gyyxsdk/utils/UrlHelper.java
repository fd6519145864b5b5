/*
 * Builds two strings from one parameter map. signString gives the sorted, unencoded text that is
 * signed. encodeQueryString gives the URL-encoded form that is sent, in the map's own iteration
 * order.
 */
package cn.mividor.gyyxsdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数的签名串与编码
 */
public class UrlHelper {

    /**
     * 除 sign、sign_type 外的参数按名字排序，k=v 用 &amp; 连接，null 值为空串
     */
    public static String signString(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in natural String order, which is case-sensitive (uppercase first),
        // so the result does not depend on HashMap order. A null key throws here.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            // The signature fields are skipped, so a map that already holds sign gives the same
            // string.
            if ("sign".equals(entry.getKey()) || "sign_type".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are not encoded; for example, {b=2, a=1, sign=x} gives "a=1&b=2".
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /**
     * UTF-8 表单编码
     */
    public static String encodeQueryString(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Follows the HashMap's order, which can differ from the sorted order used by
            // signString.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                // URLEncoder applies form encoding, so a space becomes "+" and "&" becomes "%26".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this path is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
