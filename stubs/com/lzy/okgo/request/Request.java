// Stand-in for OkGo's Request (not served): builds an OkHttp call with the common and own headers; execute() is synchronous,
// execute(callback) asynchronous with the callback run on the main thread, as OkGo delivers it.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    private Object tag;
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /** Sets the method and body. */
    protected abstract okhttp3.Request.Builder method(okhttp3.Request.Builder builder);

    private Call call() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> e : OkGo.getInstance().getCommonHeaders().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return OkGo.getInstance().getOkHttpClient().newCall(method(builder).build());
    }

    /** Synchronous: the raw response, whose body the caller closes. */
    public okhttp3.Response execute() throws IOException {
        return call().execute();
    }

    /** Asynchronous: a non-2xx status or a failure to convert is an error; code() is -1 when no response came. */
    public void execute(AbsCallback<T> callback) {
        call().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(() -> callback.onError(new Response<>(null, e, null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("network error! http response code is " + response.code());
                    }
                    T body = callback.convertResponse(response);
                    onMain(() -> callback.onSuccess(new Response<>(body, null, response)));
                } catch (Throwable t) {
                    onMain(() -> callback.onError(new Response<>(null, t, response)));
                } finally {
                    response.close();
                }
            }
        });
    }

    public static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Streams the body into the file (folders made), handing progress to the main thread. */
    public static void saveBody(okhttp3.Response response, File file, Progress progress, Consumer<Progress> onProgress) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        progress.totalSize = response.body().contentLength();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                progress.currentSize += n;
                onMain(() -> onProgress.accept(progress));
            }
        }
    }
}
