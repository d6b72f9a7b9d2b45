// Stand-in for the app updater (com.king.app.updater, not served): downloads the APK through OkHttp
// into the app's cache folder with progress; installing it is the device's part and is not done here.
package com.king.app.updater;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

import appupdate.DownloadCallback;

public class AppUpdater {
    private final Context context;
    private final String url;
    private final int versionCode;
    private DownloadCallback callback;

    AppUpdater(Context context, String url, int versionCode) {
        this.context = context;
        this.url = url;
        this.versionCode = versionCode;
    }

    public AppUpdater setUpdateCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        OkGo.<File>get(url).tag(url).execute(new FileCallback(new File(context.getCacheDir(), "apk").getPath(), "update_" + versionCode + ".apk") {
            @Override
            public void downloadProgress(Progress progress) {
                if (callback != null) {
                    callback.onProgress(progress.currentSize, progress.totalSize, true);
                }
            }

            @Override
            public void onSuccess(Response<File> response) {
                if (callback != null) {
                    callback.onFinish(response.body());
                }
            }
        });
    }

    /** Builds the updater from the version code and the APK address. */
    public static class Builder {
        private int versionCode;
        private String url;

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public AppUpdater build(Context context) {
            return new AppUpdater(context, url, versionCode);
        }
    }
}
