/*
 * Parses the server's online-time limits JSON into a holder object, converting every second value
 * to milliseconds. Stage reminders that are still ahead of the time already played are kept on a
 * stack, with the earliest array entry on top. A JSONException makes the parse return null.
 */
package cn.mividor.gyyxsdk.bean;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiOnlineInfo {
    public long loginMillisecond;                    //反防沉迷弹框的登录开始时间（精确到豪秒）
    public long loginTime;                    //反防沉迷弹框的登录开始时间（精确到秒）
    public long serverTime;                         //服务器时间

    public long maximumOnLineTime;                  //最长在线时间
    public long maximumOnLineMillisecond;
    public String overtimeTips;                     //到时提醒语
    public Stack<AntiOnlineDesc> antiOnlineStack;             //到时阶段提醒:{dateTime：到点时间，tips：进入游戏提示}

    /**
     * Reads everything from the top-level "data" object. A dateTime that is not a decimal number
     * throws NumberFormatException out of this method, because only JSONException is caught.
     */
    public static AntiOnlineInfo covert4Json(String json) {
        AntiOnlineInfo onLineInfo = new AntiOnlineInfo();
        try {
            JSONObject object = new JSONObject(json).getJSONObject("data");
            // "onLineSecond" is the time already spent online, in seconds, and it is stored as
            // loginTime.
            onLineInfo.loginTime = object.getLong("onLineSecond");
            onLineInfo.overtimeTips = object.getString("overtimeTips");
            onLineInfo.loginMillisecond = onLineInfo.loginTime * 1000;
            onLineInfo.maximumOnLineTime = object.getLong("maximumOnLineTime");
            onLineInfo.maximumOnLineMillisecond = onLineInfo.maximumOnLineTime * 1000;  //保证都是豪秒
            onLineInfo.serverTime = object.getLong("serverTime");

            Stack<AntiOnlineDesc> stack = new Stack<>();
            JSONArray dataList = object.getJSONArray("maximumOnLineTimeDesc");
            // Walks the array in reverse so the first array entry ends up on top of the stack.
            for (int i = dataList.length() - 1; i >= 0; i--) {
                object = dataList.getJSONObject(i);
                AntiOnlineDesc info = new AntiOnlineDesc();
                info.dateTime = object.getString("dateTime");  //这里必须是精确到秒
                info.dateTimeMillisecond = Long.parseLong(info.dateTime) * 1000;
                info.tips = object.getString("tips");
                // Drops reminders that are not strictly later than the time already played. For
                // example, with onLineSecond 600 and entries 300, 1800 and 3600, the 300 s entry
                // (300000 ms is not above 600000 ms) is skipped, and 1800 is popped first.
                if (info.dateTimeMillisecond > onLineInfo.loginMillisecond) {
                    stack.add(info);
                }
            }
            onLineInfo.antiOnlineStack = stack;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return onLineInfo;
    }


    public static class AntiOnlineDesc {
        public String dateTime;
        public long dateTimeMillisecond;
        public String tips;
    }
}
