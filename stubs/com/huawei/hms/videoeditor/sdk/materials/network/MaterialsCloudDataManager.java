// Stand-in for the Huawei cloud material library: the cloud service is not reachable from here, so every request answers with an error.
package com.huawei.hms.videoeditor.sdk.materials.network;

import com.huawei.hms.videoeditor.sdk.materials.network.request.MaterialsCutColumnEvent;
import com.huawei.hms.videoeditor.sdk.materials.network.request.MaterialsCutContentEvent;
import com.huawei.hms.videoeditor.sdk.materials.network.request.MaterialsDownloadResourceEvent;

import java.io.IOException;

public class MaterialsCloudDataManager {
    private static IOException unreachable() {
        return new IOException("material library not available");
    }

    public static void getColumnsByFatherColumnId(MaterialsCutColumnEvent event, MaterialsCallBackListener listener) {
        listener.onError(unreachable());
    }

    public static void getMaterialsByColumnId(MaterialsCutContentEvent event, MaterialsCallBackListener listener) {
        listener.onError(unreachable());
    }

    public static void downloadResource(MaterialsDownloadResourceEvent event, MaterialsDownloadListener listener) {
        listener.onDownloadFailed(unreachable());
    }
}
