// Stand-in for the Huawei AI kit's processing callback.
package com.huawei.hms.videoeditor.ai;

public interface HVEAIProcessCallback<T> {
    void onProgress(int progress);

    void onSuccess(T result);

    void onError(int errorCode, String errorMessage);
}
