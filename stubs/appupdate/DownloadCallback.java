// Stand-in for the app updater's download callback (not served): progress and the finished file, on the main thread.
package appupdate;

import java.io.File;

public interface DownloadCallback {
    void onProgress(long progress, long size, boolean isChange);

    void onFinish(File file);
}
