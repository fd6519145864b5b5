package com.garvevio.opensdk;

import android.text.TextUtils;

import com.garvevio.opensdk.util.SdkContext;

/**
 * The login of this device: the user id (set once logged in), the login token and the access
 * token that purchases and the payment page use.
 */
public class AuthInfo {
    private String appId;
    private String userId;
    private String token;
    private String accessToken;
    private String deviceId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Purchases and products need an access token; without one it is refreshed first. */
    public boolean hasValidToken() {
        return isValid();
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** null clears the access token, so the next use refreshes it. */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(accessToken);
    }

    public String getSignKey() {
        return SdkContext.getPublicKey();
    }

    public boolean hasSignSuffix() {
        return !TextUtils.isEmpty(token);
    }

    public String getSignSuffix() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
