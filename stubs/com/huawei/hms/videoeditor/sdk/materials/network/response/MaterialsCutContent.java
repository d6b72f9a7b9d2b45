// Stand-in for the Huawei SDK's material record (a font, sticker, clip... of the cloud material library).
package com.huawei.hms.videoeditor.sdk.materials.network.response;

public class MaterialsCutContent {
    private String contentId, contentName, categoryId, categoryName, downloadUrl, checksum, encryptionKey;
    private String localPath, previewImageUrl, thumbImageUrl;
    private int type, localDrawableId;
    private long duration;

    public String getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public int getType() {
        return type;
    }

    public int getLocalDrawableId() {
        return localDrawableId;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }
}
