/*
 * Signs requests with the MD5 of the text followed by the key.
 */
package cn.mividor.gyyxsdk.utils;

import java.security.MessageDigest;

/**
 * 请求签名
 */
public class MD5 {

    /**
     * @return text + key 的 MD5，小写十六进制
     */
    public static String sign(String text, String key, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps the signed byte to 0..255, so %02x always writes two
                // digits; for example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unsupported charset name is rethrown unchecked rather than returned as a value.
            throw new IllegalStateException(e);
        }
    }
}
