package app.listener;

//图片保存结果回调接口
public interface SaveListener {

    /**
     * 保存开始回调接口
     */
    void onSaveStart();

    /**
     * 保存成功回调接口
     */
    void onSaveSuccess(String savePath);

    /**
     * 保存失败回调接口
     */
    void onSaveError(String errorMsg);
}
