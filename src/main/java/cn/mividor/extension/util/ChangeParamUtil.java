/*
 * Identity mapping: getValue returns the key unchanged, for example "token" gives "token".
 */
package cn.mividor.extension.util;

/**
 * 统一层的参数名 → 平台应答中的字段名。本平台沿用统一层的命名。
 */
public class ChangeParamUtil {
    public static String getValue(String key) {
        return key;
    }
}
