// Stand-in for the Huawei editor UI's download state of one material row.
package com.huawei.hms.videoeditor.ui.common.bean;

import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;

public class MaterialDownloadItem {
    private int downloadState, itemIndex, downloadProgress, progress;
    private String contentId, localPath, downloadPath;
    private MaterialsCutContent content;

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public MaterialsCutContent getContent() {
        return content;
    }

    public void setContent(MaterialsCutContent content) {
        this.content = content;
    }
}
