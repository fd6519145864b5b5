/*
 * Holds SDK-wide values in static fields so any class can read them without passing them around:
 * app credentials set together by init, device identifiers set one by one, the layout orientation,
 * and the current game role. Nothing here is saved, so every value returns to null or false when
 * the process restarts, and each getter returns null until its setter has run.
 */
package cn.mividor.gyyxsdk.utils.manager;

/**
 * sdk 全局参数
 */
public class GameParamManager {
    private static String appId;
    /**
     * The key used to sign requests.
     */
    private static String appKey;
    private static String extendId;
    private static String glfp;
    private static String oaid;
    private static String androidId;
    /** true 为横屏布局 */
    private static boolean screenOrientation;
    /**
     * The role fields are set together by setGameRoleInfo; only the level also has its own setter.
     */
    private static String serverId;
    private static String playerLevel;
    private static String session;
    private static String playerId;
    private static String playerName;

    /**
     * @param appId    应用 id
     * @param appKey   签名密钥
     * @param extendId 渠道扩展 id
     * @param glfp     设备指纹
     */
    public static void init(String appId, String appKey, String extendId, String glfp) {
        // init does not touch oaid, androidId, orientation or role data, so calling it again keeps
        // those values.
        GameParamManager.appId = appId;
        GameParamManager.appKey = appKey;
        GameParamManager.extendId = extendId;
        GameParamManager.glfp = glfp;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getExtendId() {
        return extendId;
    }

    public static String getGlfp() {
        return glfp;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String oaid) {
        GameParamManager.oaid = oaid;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static void setAndroidId(String androidId) {
        GameParamManager.androidId = androidId;
    }

    public static boolean isScreenOrientation() {
        return screenOrientation;
    }

    public static void setScreenOrientation(boolean landscape) {
        // true selects landscape layouts; it stays false, meaning portrait, until set.
        screenOrientation = landscape;
    }

    /**
     * 保存进入游戏的角色信息
     */
    public static void setGameRoleInfo(String serverId, String playerLevel, String session, String playerId, String playerName) {
        // Overwrites all five role fields at once, including any of them passed as null.
        GameParamManager.serverId = serverId;
        GameParamManager.playerLevel = playerLevel;
        GameParamManager.session = session;
        GameParamManager.playerId = playerId;
        GameParamManager.playerName = playerName;
    }

    /**
     * 角色升级后保存新等级
     */
    public static void setPlayerLevel(String playerLevel) {
        // Changes only the level and leaves the other role fields as they were.
        GameParamManager.playerLevel = playerLevel;
    }

    public static String getServerId() {
        return serverId;
    }

    public static String getSession() {
        return session;
    }

    public static String getPlayerId() {
        return playerId;
    }

    public static String getPlayerName() {
        return playerName;
    }
}
