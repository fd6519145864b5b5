/*
 * Parses the server's anti-addiction configuration JSON into a plain holder object. The reminder
 * entries are turned into absolute times on the server's current day and pushed onto a stack,
 * keeping only those not yet passed. Any missing key or unparsable time makes the whole parse
 * return null instead of a partly filled object.
 */
package cn.mividor.gyyxsdk.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiConfigInfo {

    public String under18LoginTips;

    public long antiAddictForbiddenEndTime;          //禁止登录结束时间
    public long antiAddictForbiddenStartTime;        //禁止登录开始时间
    public long antiAddictIntervalSecond;            //游戏间隔时间

    public long serverTime;                         //服务器时间

    public boolean antiAddictLogin;                  //是否进行反防沉迷登录校验
    public boolean antiAddictPay;                     //是否进行反防沉迷支付校验
    public String antiAddictForbiddenTips;           //游戏间隔结束提示语
    public Stack<AntiAddictLoginDesc> antiTimeStack;          //进入游戏提示栈：{dateTime：进入游戏时间，tips：进入游戏提示}
    /**
     * Pattern used both to print serverTime and to parse the rebuilt day-plus-clock string; it
     * works in the device's default time zone and is shared by all parses.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public String noRealnameLoginTips; //提示未实名还有登录时长，防沉迷模式还能登录的时长

    private AntiConfigInfo() {
    }

    /**
     * Expects the fields under a top-level "data" object and returns null on any JSONException or
     * ParseException, so callers must null-check.
     */
    public static AntiConfigInfo covert4Json(String json) {
        AntiConfigInfo configInfo = new AntiConfigInfo();
        try {
            JSONObject object = new JSONObject(json).getJSONObject("data");
            configInfo.under18LoginTips = object.getString("under18LoginTips");
            configInfo.antiAddictForbiddenEndTime = object.getLong("antiAddictForbiddenEndTime");
            configInfo.antiAddictForbiddenStartTime = object.getLong("antiAddictForbiddenStartTime");
            configInfo.antiAddictIntervalSecond = object.getLong("antiAddictIntervalSecond");
            configInfo.serverTime = object.getLong("serverTime");
            configInfo.antiAddictLogin = object.getBoolean("antiAddictLogin");
            configInfo.antiAddictPay = object.getBoolean("antiAddictPay");
            configInfo.antiAddictForbiddenTips = object.getString("antiAddictForbiddenTips");
            configInfo.noRealnameLoginTips = object.getString("noRealnameLoginTips");

            Stack<AntiAddictLoginDesc> stack = new Stack<>();
            JSONArray dataList = object.getJSONArray("antiAddictLoginDesc");
            // Walks the array from last to first, so the first array element that survives the
            // filter ends on top of the stack and is popped first.
            for (int i = dataList.length() - 1; i >= 0; i--) {
                AntiAddictLoginDesc info = new AntiAddictLoginDesc();
                object = dataList.getJSONObject(i);
                info.dateTime = object.getString("dateTime");
                info.tips = object.getString("tips");
                // Takes the date part of serverTime (milliseconds), appends the entry's clock time
                // and parses that back to milliseconds. For example, with server time 20:30 and
                // entries "20:00", "21:00" and "22:00", the loop pushes 22:00 and then 21:00 and
                // skips 20:00, so 21:00 is popped first.
                info.convertDateTime = dateFormat.parse(dateFormat.format(configInfo.serverTime).split(" ")[0] + " " + info.dateTime).getTime();
                // An entry exactly at the current server minute is still kept, because the
                // comparison uses >=.
                if (info.convertDateTime >= configInfo.serverTime) {
                    stack.add(info);
                }
            }
            configInfo.antiTimeStack = stack;

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            return null;
        }
        return configInfo;
    }

    public static class AntiAddictLoginDesc {
        public String dateTime;
        public long convertDateTime;
        public String tips;
    }
}
