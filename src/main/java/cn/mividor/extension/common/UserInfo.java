/*
 * Mutable holder of the platform user id. GyyxSdkBaseAdapter.uploadToken sets it from the answer's
 * data.user_id, and it stays null until then.
 */
package cn.mividor.extension.common;

/**
 * 统一平台上的用户，登录后由 token 上传的结果填写。
 */
public class UserInfo {
    private String id;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }
}
