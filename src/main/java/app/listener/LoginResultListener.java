package app.listener;

//登录结果回调接口
public interface LoginResultListener {
    /**
     * Success carries no data; failure passes a message string.
     */
    void onLoginSuccess();
    void onLoginError(String errorMsg);
}
