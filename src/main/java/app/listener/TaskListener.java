/*
 * Callback set for one task: start, integer progress, error message and finish.
 */
package app.listener;

public interface TaskListener {
    //任务开始
    void onTaskStart();

    //任务完成
    void onTaskFinish();

    //任务执行中间进度
    void onTaskProgress(int progress);

    //任务执行错误
    void onTaskError(String errorMsg);
}
