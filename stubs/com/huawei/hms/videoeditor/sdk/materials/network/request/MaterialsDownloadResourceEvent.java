// Stand-in for the Huawei SDK's request to download one material's resource file.
package com.huawei.hms.videoeditor.sdk.materials.network.request;

import android.content.Context;

public class MaterialsDownloadResourceEvent {
    int contentType;
    Context context;
    String url, contentId, contentName, categoryName, categoryId, checksum, encryptionKey;

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }
}
