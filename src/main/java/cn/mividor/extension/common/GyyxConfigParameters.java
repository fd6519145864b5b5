/*
 * Holds a game's five access settings as immutable strings that are set once through the
 * constructor. The base adapter and LogUtil read the app id and extend id from it for the token,
 * pay id, start log and call log requests.
 */
package cn.mividor.extension.common;

/**
 * 游戏的接入参数，随应用发布（res/values/gyyx_unify.xml）。
 */
public class GyyxConfigParameters {
    private final String appId;
    private final String appKey;
    private final String extendId;
    private final String oriention;
    private final String methodList;

    /**
     * Values are not checked here. A null value is posted as an empty form value by
     * Utils.postToPlatform.
     */
    public GyyxConfigParameters(String appId, String appKey, String extendId, String oriention, String methodList) {
        this.appId = appId;
        this.appKey = appKey;
        this.extendId = extendId;
        this.oriention = oriention;
        this.methodList = methodList;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getExtendId() {
        return extendId;
    }

    /** "portrait" 为竖屏，其余为横屏 */
    public String getOriention() {
        return oriention;
    }

    /** 渠道支持的方法，JSON 对象文本 */
    public String getMethodList() {
        return methodList;
    }
}
