package top.tordedor.foundation.listener;

/**
 * Result of a request with its HTTP code (-1 when no answer came).
 */
public interface BaseHttpCallBack {
    void onSuccess(int code, String response);

    void onFailed(int code, String error);
}
