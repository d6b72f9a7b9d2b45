// Stand-in for the app updater (com.king.app.updater, not served; named as the app's files name it): downloads the APK through OkHttp
// into the app's cache folder with progress; installing it is the device's part and is not done here.
package com.king.app.updater;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

import appupdate.DownloadCallback;

public class a_2 {
    private final Context context;
    private final String url;
    private final int versionCode;
    private DownloadCallback callback;

    a_2(Context context, String url, int versionCode) {
        this.context = context;
        this.url = url;
        this.versionCode = versionCode;
    }

    /** Sets the callback. */
    public a_2 a(DownloadCallback callback) {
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

    /** The builder: c(versionCode), aJ(url), H(context) builds. */
    public static class a_3 {
        private int versionCode;
        private String url;

        public a_3 c(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public a_3 aJ(String url) {
            this.url = url;
            return this;
        }

        public a_2 H(Context context) {
            return new a_2(context, url, versionCode);
        }
    }
}
