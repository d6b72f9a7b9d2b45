package app.listener;

/**
 * Reports progress updates and lets the receiver cancel the running task.
 */
public interface ProgressListener {
    //进度回调
    void onProgress(int progress, int interval);

    //取消任务
    void cancel();
}
