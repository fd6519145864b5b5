/*
 * Reports game events without waiting for a result. Each public method fills a map from
 * getBaseRequestMap and posts it with postRequestNoResult and a null listener, so callers never
 * learn of success or failure. The enter and level logs share the role fields built by roleLogMap,
 * and the level log adds only an isCreate flag.
 */
package cn.mividor.gyyxsdk.model;

import android.content.Context;

import java.util.HashMap;

import cn.mividor.gyyxsdk.utils.UrlEnum;

/**
 * 统计上报，不关心结果
 */
public class StatisticsModel extends BaseModel {

    /**
     * 游戏节点
     */
    public enum PointType {
        ALREADY_BIND_PHONE,
        ALREADY_REAL_NAME,
        LOGIN_UNCHECK_AGREEMENT,
        OPEN_CERTIFICATION,
        OPEN_BIND_PHONE,
        AGREE_USER_PRIVACY,
        DISAGREE_USER_PRIVACY
    }

    public StatisticsModel(Context context) {
        super(context);
    }

    public void uploadGamePoint(PointType pointType, String token) {
        HashMap<String, String> map = getBaseRequestMap();
        // The enum constant's name, such as OPEN_BIND_PHONE, is sent as the point value, so
        // renaming a constant changes what the server receives.
        map.put("point", pointType.name());
        map.put("token", token);
        postRequestNoResult(UrlEnum.GAME_POINT, map, null);
    }

    public void uploadGameEnterLog(String token, String playerId, String playerName, String playerLevel,
                                   String serverId, String session) {
        postRequestNoResult(UrlEnum.GAME_ENTER_LOG, roleLogMap(token, playerId, playerName, playerLevel, serverId, session), null);
    }

    public void uploadGameLevelLog(String token, String playerId, String playerName, String playerLevel,
                                   String serverId, String session, boolean isCreate) {
        HashMap<String, String> map = roleLogMap(token, playerId, playerName, playerLevel, serverId, session);
        // String.valueOf sends the flag as the text true or false.
        map.put("isCreate", String.valueOf(isCreate));
        postRequestNoResult(UrlEnum.GAME_LEVEL_LOG, map, null);
    }

    /**
     * Shared by both role logs so that they send the same six field names. The caller may add more
     * keys to the returned map before posting it.
     */
    private HashMap<String, String> roleLogMap(String token, String playerId, String playerName, String playerLevel,
                                               String serverId, String session) {
        HashMap<String, String> map = getBaseRequestMap();
        map.put("token", token);
        map.put("playerId", playerId);
        map.put("playerName", playerName);
        map.put("playerLevel", playerLevel);
        map.put("serverId", serverId);
        map.put("session", session);
        return map;
    }

    /**
     * 热云打点同步给服务器
     */
    public void uploadReYunBack(String eventName, String accountId) {
        HashMap<String, String> map = getBaseRequestMap();
        map.put("eventName", eventName);
        map.put("accountId", accountId);
        postRequestNoResult(UrlEnum.REYUN_BACK, map, null);
    }
}
