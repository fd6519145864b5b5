/*
 * A single method: the type string selects which event started by the SDK itself the given
 * GyyxListener will receive.
 */
package cn.mividor.extension.common;

/**
 * 设置扩展回调，如 SDK 自身发起的注销（"logout"）。
 */
public interface ISetExtendListener {
    void setExtendListener(String type, GyyxListener listener);
}
