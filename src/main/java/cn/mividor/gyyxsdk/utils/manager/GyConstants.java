/*
 * Holds login options in a lazily created singleton: a flag for hiding the login view and a fixed
 * set of enabled login types.
 */
package cn.mividor.gyyxsdk.utils.manager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 登录设置
 */
public class GyConstants {
    private static GyConstants instance;
    private boolean needHideLoginView;
    /** 开启的登录方式 */
    private final Set<String> loginTypes = new HashSet<>(Arrays.asList("account", "phone", "visitor"));

    /**
     * synchronized so two threads cannot each create a separate instance.
     */
    public static synchronized GyConstants getInstance() {
        if (instance == null) {
            instance = new GyConstants();
        }
        return instance;
    }

    public boolean isNeedHideLoginView() {
        return needHideLoginView;
    }

    public void setNeedHideLoginView(boolean needHideLoginView) {
        this.needHideLoginView = needHideLoginView;
    }

    public boolean containsLoginType(String loginType) {
        // Matching is exact and case-sensitive: only "account", "phone" and "visitor" give true,
        // and null gives false.
        return loginTypes.contains(loginType);
    }
}
