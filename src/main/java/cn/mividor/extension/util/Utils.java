/*
 * Shared helpers: two global flags, a map lookup that tolerates null, lookup of string resources
 * by name, and a blocking form POST to the unified platform that parses the JSON answer. The
 * platform base URL comes from the gyyx_platform_url string resource, so every postToPlatform call
 * needs a context and that setting.
 */
package cn.mividor.extension.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /** 调试模式：exit、logout、usercenter 是否由 SDK 提供 */
    public static boolean isDebug = false;
    /** 是否上报游戏方对 SDK 的调用 */
    public static boolean isUploadGameCallSdkFlag = false;

    /** map 中 key 的值，没有时为 null */
    public static String getItem(Map map, String key) {
        // A null map and a missing key both give null. Any other value becomes text through
        // toString, for example an Integer 3 gives "3".
        Object value = map == null ? null : map.get(key);
        return value == null ? null : value.toString();
    }

    /** 随应用发布的设置：res/values/gyyx_unify.xml 中名为 name 的字符串，没有时为 null */
    public static String getSetting(Context context, String name) {
        // getIdentifier returns 0 when the app's package has no string resource of that name.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /**
     * 向统一平台（设置 gyyx_platform_url）POST 表单，返回应答的 JSON，失败的应答也返回。
     * 在工作线程调用。
     */
    public static JSONObject postToPlatform(Context context, String path, Map<String, String> params)
            throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Adds a separator before every pair except the first. For example, {a=1, b=x y}
            // becomes a=1&b=x+y, in the map's iteration order.
            if (body.length() > 0) {
                body.append('&');
            }
            // Null values are sent as empty strings, not as the text "null".
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        // If gyyx_platform_url is missing, getSetting gives null and the URL text starts with
        // "null". new URL rejects that with MalformedURLException.
        URL url = new URL(getSetting(context, "gyyx_platform_url") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connecting and reading each time out after 10 seconds, and a timeout reaches the caller
        // as an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // For status 400 and above the error stream is read, so the JSON body of a failed
            // answer is still parsed and returned. The caller checks success itself.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object throws JSONException.
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            // Runs whether writing, reading and parsing succeeded or failed.
            connection.disconnect();
        }
    }
}
