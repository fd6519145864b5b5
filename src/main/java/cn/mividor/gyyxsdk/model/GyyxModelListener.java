package cn.mividor.gyyxsdk.model;

/**
 * 网络请求结果回调（主线程），参数为服务器返回的整个内容
 */
public interface GyyxModelListener {

    void onSuccess(String json);

    /**
     * @param code 400 为请求错误，-1 为服务器或网络异常
     */
    void onFail(int code, String body);
}
