/*
 * Keys for local SDK data. Values are stored under each constant's name(), so renaming a constant
 * loses its saved value.
 */
package cn.mividor.gyyxsdk.utils.data.nativedata;

/**
 * 本机保存数据的键
 */
public enum SharepreferenceEnum {
    /** 隐私协议："close" 已同意，"open" 未同意 */
    ACCEPT_TERMS,
    /** 用户拒绝权限的时间（秒） */
    DISAGREE_TIME,
    DEVICES_ID,
    ACCOUNT_TOKEN,
    LOGIN_TYPE,
    LAST_TIME_LOGIN_TYPE,
    PHONE_MASK,
    ACCOUNT_MASK,
    BIND_PHONE_TYPE
}
