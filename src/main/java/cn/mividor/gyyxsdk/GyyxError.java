/*
 * Holds an error title and a description. Only the title has a getter, and the no-argument
 * constructor leaves both null.
 */
package cn.mividor.gyyxsdk;

/**
 * SDK 错误信息：error 为错误标题，errorDescription 为原因
 */
public class GyyxError {
    private String error;
    private String errorDescription;

    public GyyxError() {
    }

    public GyyxError(String error, String errorDescription) {
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }
}
