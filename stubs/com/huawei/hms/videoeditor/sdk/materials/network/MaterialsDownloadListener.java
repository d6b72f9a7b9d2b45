// Stand-in for the Huawei SDK's material download callback.
package com.huawei.hms.videoeditor.sdk.materials.network;

import java.io.File;

public interface MaterialsDownloadListener {
    void onDecompressionSuccess(String localPath);

    void onDownloadExists(File dstFile);

    void onDownloadFailed(Exception e);

    void onDownloadSuccess(File outFile);

    void onDownloading(int progress);
}
