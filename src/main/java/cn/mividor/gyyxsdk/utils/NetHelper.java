/*
 * Performs blocking HTTP calls with HttpURLConnection and wraps the status code and body text in a
 * RestResult. gyyxRequest and gyyxPutRequest only decide where the parameters go. request opens
 * the connection, writes a form body when one is given, reads the response or error stream through
 * read, and disconnects in finally. Network and I/O failures are logged through LOGGER and
 * returned as status -1 with null content.
 */
package cn.mividor.gyyxsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 阻塞的 http 请求，在工作线程调用；从不返回 null
 */
public class NetHelper {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GET 时参数拼在 url 后，POST 时作为表单提交
     */
    public static RestResult gyyxRequest(String method, String url, String encodedQuery) {
        if ("GET".equals(method)) {
            // For GET the query goes into the URL and no body is written. An empty query still
            // leaves a trailing "?".
            return request("GET", url + "?" + encodedQuery, null);
        }
        return request(method, url, encodedQuery);
    }

    public static RestResult gyyxPutRequest(String urlWithQuery, String body) {
        return request("PUT", urlWithQuery, body);
    }

    private static RestResult request(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A non-null body turns on output and marks it as a UTF-8 form.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Status 400 and above use the error stream, which can be null; read turns a null
            // stream into null content.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new RestResult(code, read(in));
        } catch (Exception e) {
            LOGGER.info(e);
            return new RestResult(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies 4096-byte chunks until read signals end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
