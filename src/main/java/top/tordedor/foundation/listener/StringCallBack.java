package top.tordedor.foundation.listener;

/**
 * Result of a string request: the body on success, or the error text.
 */
public interface StringCallBack {
    void onSuccess(String response);

    void onFailed(String error);
}
