// Stand-in for OkGo's FileCallback (not served): writes the body to destFileDir/destFileName, reporting progress.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        // A null file name throws here, whereas OkGo's FileCallback takes the name from the
        // response.
        File file = new File(destFileDir, destFileName);
        com.lzy.okgo.request.Request.saveBody(response, file, new Progress(), this::downloadProgress);
        return file;
    }
}
