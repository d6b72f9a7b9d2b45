// Stand-in for the Huawei on-device face smile engine: hands the picture back as it is, from its own worker thread as the engine does.
package com.huawei.hms.videoeditor.ai;

import java.io.File;

public class HVEAIFaceSmile {
    public void process(String path, HVEAIProcessCallback<String> callback) {
        new Thread(() -> {
            if (new File(path).exists()) {
                callback.onSuccess(path);
            } else {
                callback.onError(20107, "no face data");
            }
        }).start();
    }
}
