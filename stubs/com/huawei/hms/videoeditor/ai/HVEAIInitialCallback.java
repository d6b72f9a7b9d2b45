// Stand-in for the Huawei AI kit's engine start callback.
package com.huawei.hms.videoeditor.ai;

public interface HVEAIInitialCallback {
    void onProgress(int progress);

    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
