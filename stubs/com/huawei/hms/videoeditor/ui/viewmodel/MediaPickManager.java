// Stand-in for the Huawei editor UI's pick state: the picked items in order (index 1..n), at most MAX, and the item being previewed.
package com.huawei.hms.videoeditor.ui.viewmodel;

import com.huawei.hms.videoeditor.ui.common.bean.MediaData;

import java.util.ArrayList;
import java.util.List;

public class MediaPickManager {
    private static final int MAX = 50;
    private static final MediaPickManager INSTANCE = new MediaPickManager();
    private final List<MediaData> selected = new ArrayList<>();
    private MediaData previewMedia;

    public static MediaPickManager getInstance() {
        return INSTANCE;
    }

    /** The picked item with this path, else a new unpicked one. */
    public MediaData getMediaData(String path) {
        for (MediaData data : selected) {
            if (data.getPath() != null && data.getPath().equals(path)) {
                return data;
            }
        }
        MediaData data = new MediaData();
        data.setPath(path);
        return data;
    }

    public boolean addSelectedMedia(MediaData data) {
        if (selected.size() >= MAX) {
            return false;
        }
        selected.add(data);
        data.setIndex(selected.size());
        return true;
    }

    public void removeSelectedMedia(MediaData data) {
        selected.remove(data);
        data.setIndex(0);
    }

    public void updateIndex(MediaData data, int index) {
        data.setIndex(index);
    }

    public List<MediaData> getSelectedList() {
        return selected;
    }

    public int getMaxSelectCount() {
        return MAX;
    }

    public void setPreviewMedia(MediaData data) {
        previewMedia = data;
    }
}
