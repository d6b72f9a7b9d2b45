/*
 * A mutable record of one gallery item, filled through setters. Only path, folder id, folder name,
 * height, duration and modified time can be read back; id, size, width and item type have setters
 * only. folderId is an Integer and can be null, while the primitive fields default to zero.
 */
package com.lcw.imagebeautify.entity;

/**
 * 媒体文件（图片或视频）
 */
public class MediaFile {
    private long id;
    private String path;
    private Integer folderId;
    private String folderName;
    private long size;
    private int width;
    private int height;
    /**
     * RecordAdapter treats a duration of 0 as no duration and hides the label.
     */
    private long duration;
    private long modified;
    private int itemType;

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 修改时间，单位秒
     */
    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
