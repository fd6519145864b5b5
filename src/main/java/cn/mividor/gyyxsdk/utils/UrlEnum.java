/*
 * Lists the server API endpoints as paths and builds full addresses by prefixing a root URL that
 * init reads from a string resource. serverUrl is static and starts empty, so until init runs
 * getUrl returns the bare path, for example "/api/account/login".
 */
package cn.mividor.gyyxsdk.utils;

import android.content.Context;

import cn.mividor.gyyxsdk.R;

/**
 * 服务器接口。地址 = 服务器根地址（设置 R.string.gyyx_server_url，应用启动时读入）+ 路径
 */
public enum UrlEnum {
    ACCEPT_TERMS("/api/terms/accept"),
    SUSPENSION_BALL_SWITCH("/api/config/switch"),
    REAL_NAME_SWITCH("/api/realname/switch"),
    CHECK_IDENTITY("/api/realname/check"),
    ACCOUNT_LOGIN("/api/account/login"),
    ACCOUNT_REGISTER("/api/account/register"),
    VISITOR_LOGIN("/api/visitor/login"),
    VISITOR_UPGRADE_ACCOUNT("/api/visitor/upgrade/account"),
    VISITOR_UPGRADE_PHONE("/api/visitor/upgrade/phone"),
    SEND_SMS_CODE("/api/sms/send"),
    PICTURE_CODE("/api/captcha/image"),
    RESET_PASSWORD("/api/account/password/reset"),
    BIND_PHONE("/api/phone/bind"),
    ANTI_CONFIG("/api/anti/config"),
    ANTI_ONLINE("/api/anti/online"),
    GAME_POINT("/api/statistics/point"),
    GAME_ENTER_LOG("/api/statistics/enter"),
    GAME_LEVEL_LOG("/api/statistics/level"),
    REYUN_BACK("/api/statistics/tracking"),
    CREATE_ORDER("/api/order/create"),
    QUERY_ORDER("/api/order/query");

    /**
     * Shared by all constants, so a single init call sets the root for every endpoint.
     */
    private static String serverUrl = "";
    private final String uri;

    UrlEnum(String uri) {
        this.uri = uri;
    }

    /**
     * 读取服务器根地址设置
     */
    public static void init(Context context) {
        // Reads R.string.gyyx_server_url from the given context and overwrites any earlier root.
        serverUrl = context.getString(R.string.gyyx_server_url);
    }

    /**
     * @return 接口路径，签名用
     */
    public String getUri() {
        // The path alone, without the server root.
        return uri;
    }

    public String getUrl() {
        // Plain concatenation: a root that ends in "/" gives a double slash before the path.
        return serverUrl + uri;
    }
}
