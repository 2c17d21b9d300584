package zenvivio.app.utils.network;

/**
 * The outcome of a request, called on OkHttp's thread.
 */
public interface ReqCallBack {
    void successCallBack(String json);

    void failedCallBack(String msg);
}
