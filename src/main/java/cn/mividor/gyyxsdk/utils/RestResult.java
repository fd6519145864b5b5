/*
 * Immutable holder for one response built by NetHelper. A status of -1 means no response was
 * received, and the content may be null.
 */
package cn.mividor.gyyxsdk.utils;

/**
 * 网络请求结果：状态码（连接失败为 -1）和返回内容（可能为 null）
 */
public class RestResult {
    private final int statusCode;
    private final String content;

    public RestResult(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
