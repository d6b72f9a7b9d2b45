/*
 * Starts a download of a URL into a given file through OkDownload and relays its lifecycle events
 * to an optional TaskListener. The URL is used both as the task tag and as the listener tag. Each
 * event first checks that a listener is set.
 */
package app.util;

import app.listener.TaskListener;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

public class DownloadHelper {
    /**
     * 下载文件
     */
    public static void downloadFile(String url, File filePath, TaskListener listener) {
        // The target file is split into its parent folder and its name, as OkDownload expects.
        // save() stores the task before the listener is registered and the download started.
        OkDownload.request(url, OkGo.get(url))
                .folder(filePath.getParent())
                .fileName(filePath.getName())
                .save()
                .register(new DownloadListener(url) {
                    @Override
                    public void onStart(Progress progress) {
                        if (listener != null) {
                            listener.onTaskStart();
                        }
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        if (listener != null) {
                            // Multiplying by 1f first keeps the division in floating point;
                            // integer division would give 0 until the download completes. For
                            // example, 512 of 2048 bytes gives 25. If totalSize is 0, the result
                            // is infinity or NaN, which the int cast turns into Integer.MAX_VALUE
                            // or 0.
                            int percent = (int) (progress.currentSize * 1f / progress.totalSize * 100);
                            listener.onTaskProgress(percent);
                        }
                    }

                    @Override
                    public void onError(Progress progress) {
                        if (listener != null) {
                            // String.valueOf turns a null exception into the text "null" rather
                            // than throwing.
                            listener.onTaskError(String.valueOf(progress.exception));
                        }
                    }

                    @Override
                    public void onFinish(Object o, Progress progress) {
                        if (listener != null) {
                            listener.onTaskFinish();
                        }
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                })
                .start();
    }
}
