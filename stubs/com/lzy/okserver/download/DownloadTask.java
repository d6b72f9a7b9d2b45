// Stand-in for OkServer's DownloadTask (not served): downloads the request into folder/fileName on OkHttp; the listeners run on the main thread.
package com.lzy.okserver.download;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
    private final Request<File, ? extends Request> request;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final Progress progress = new Progress();
    private String folder;
    private String fileName;

    public DownloadTask(Request<File, ? extends Request> request) {
        this.request = request;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** OkServer keeps tasks in its database; here tasks live in memory only. */
    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public void start() {
        Request.onMain(() -> listeners.forEach(l -> l.onStart(progress)));
        request.execute(new AbsCallback<File>() {
            @Override
            public File convertResponse(okhttp3.Response response) throws Throwable {
                // A null file name throws here, and each start rewrites the file from its first
                // byte; OkServer names the file from the response and resumes partial downloads
                // with a Range header.
                File file = new File(folder, fileName);
                Request.saveBody(response, file, progress, p -> listeners.forEach(l -> l.onProgress(p)));
                return file;
            }

            @Override
            public void onSuccess(Response<File> response) {
                listeners.forEach(l -> l.onFinish(response.body(), progress));
            }

            @Override
            public void onError(Response<File> response) {
                progress.exception = response.getException();
                listeners.forEach(l -> l.onError(progress));
            }
        });
    }
}
