/*
 * Each post runs request() on the client's executor, reads the body as JSON and decides success by
 * its code field; deliver() then posts the outcome to the main looper. Sending is off by default:
 * until setEnabled(true), every request ends in onError without touching the network. The static
 * flag applies to all clients at once, while the pool size is taken from maxConnections when a
 * client is created.
 */
package com.garvevio.opensdk.network;

import android.os.Handler;
import android.os.Looper;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Posts form requests on its own threads and answers on the main thread: onSuccess with the body
 * when its "code" is 200, else onError with that code and message.
 */
public class NetworkClient {
    /**
     * Static and shared by all clients; false until setEnabled(true).
     */
    private static boolean enabled;
    private static int maxConnections = 4;

    private final int timeoutMs;
    private final ThreadPoolExecutor executor;

    private NetworkClient(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        // Core and maximum size are equal, so at most maxConnections requests run at once and the
        // rest wait in the unbounded queue.
        executor = new ThreadPoolExecutor(maxConnections, maxConnections, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even core threads end after 30 idle seconds, so an unused client keeps no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setMaxConnections(int max) {
        // Read only by the constructor, so it sizes clients created after the call, not existing
        // ones.
        maxConnections = max;
    }

    public static NetworkClient create(int timeoutMs) {
        return new NetworkClient(timeoutMs);
    }

    public void post(final String url, final Map<String, String> params,
                     final GarveVioCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                ResponseThrowable error;
                try {
                    if (!enabled) {
                        throw new IllegalStateException("network disabled");
                    }
                    // An HTTP error status is not thrown; its error body is parsed like any other.
                    body = request(url, params);
                    JSONObject json = new JSONObject(body);
                    int code = json.optInt("code", -1);
                    // For example, {"code":200,...} succeeds with the whole body, while
                    // {"code":500,"message":"x"} or a body without code (read as -1) becomes
                    // onError with that code and message.
                    error = code == 200 ? null : new ResponseThrowable(code, json.optString("message"));
                } catch (Exception e) {
                    // Any failure here, whether the client is disabled, the network fails or the
                    // body isn't JSON, becomes code -1 with the exception message, or "null" when
                    // it has none.
                    error = new ResponseThrowable(-1, String.valueOf(e.getMessage()));
                }
                deliver(callback, body, error);
            }
        });
    }

    private void deliver(final GarveVioCallback callback, final String body,
                         final ResponseThrowable error) {
        // Callbacks always run on the main thread, whatever thread posted the request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(body);
                } else {
                    callback.onError(error.toString());
                }
            }
        });
    }

    private String request(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null values are skipped, and the first pair gets no leading &.
            if (e.getValue() != null) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // A status of 400 or above is read from the error stream; when that stream is null the
            // body is empty.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return buf.toString("UTF-8");
        } finally {
            // The connection is closed even when writing or reading throws.
            conn.disconnect();
        }
    }
}
