/*
 * Groups media files under a folder name and a cover path. The constructor stores the list it is
 * given, not a copy, so changes made through that list or through getMediaFileList are seen by
 * every holder.
 */
package com.lcw.imagebeautify.entity;

import java.util.ArrayList;

/**
 * 媒体文件夹
 */
public class MediaFolder {
    private String folderName;
    private String folderCover;
    private ArrayList<MediaFile> mediaFileList;

    public MediaFolder(int folderId, String folderName, String folderCover, ArrayList<MediaFile> mediaFileList) {
        this.folderName = folderName;
        this.folderCover = folderCover;
        this.mediaFileList = mediaFileList;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderCover() {
        return folderCover;
    }

    public ArrayList<MediaFile> getMediaFileList() {
        return mediaFileList;
    }

    public void setMediaFileList(ArrayList<MediaFile> mediaFileList) {
        this.mediaFileList = mediaFileList;
    }
}
