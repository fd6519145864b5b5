/*
 * Plain mutable bean for one account saved on the device. Every field is a string with no checks
 * and stays null until its setter runs, so readers must allow for null.
 */
package cn.mividor.gyyxsdk.bean;

/**
 * 本机保存的登录帐号
 */
public class UserInfo {
    private String maskUserId;
    private String account;
    private String token;
    private String loginType;
    /** "1" 为已实名 */
    private String realNameState;

    public String getMaskUserId() {
        return maskUserId;
    }

    public void setMaskUserId(String maskUserId) {
        this.maskUserId = maskUserId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    /**
     * The token is stored as given; nothing in this class clears it.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Compare as "1".equals(state), since the field may be null.
     */
    public String getRealNameState() {
        return realNameState;
    }

    public void setRealNameState(String realNameState) {
        this.realNameState = realNameState;
    }
}
