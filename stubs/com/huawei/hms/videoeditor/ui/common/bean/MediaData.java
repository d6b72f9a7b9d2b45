// Stand-in for the Huawei editor UI's picked media item (path, type, cover, duration and trims in ms, pick order; 0 = not picked).
package com.huawei.hms.videoeditor.ui.common.bean;

import java.io.Serializable;

public class MediaData implements Serializable {
    private String path, coverUrl, source, mimeType;
    private int index;
    private long duration, trimIn, trimOut;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }
}
