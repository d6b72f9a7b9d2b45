/*
 * Loads media of the kind chosen by mType, sorts it newest first and groups it into folders keyed
 * by folder id. An extra "all media" folder with id -1 wraps the whole list. The folders are
 * ordered by item count, largest first, and the callback receives both the flat list and the
 * folder list.
 */
package app.task;

import app.listener.FolderListener;

import android.content.Context;

import app.loader.ImageQuery;
import app.loader.VideoQuery;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.MediaFile;
import com.lcw.imagebeautify.entity.MediaFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载所有文件夹
 */
public class MediaFolderTask implements Runnable {
    private int mType;
    private FolderListener callback;
    private Context mContext;

    public MediaFolderTask(Context context, int type, FolderListener loadFolderCallback) {
        this.mContext = context;
        this.mType = type;
        this.callback = loadFolderCallback;
    }

    @Override
    public void run() {
        ArrayList<MediaFile> alist = new ArrayList<>();
        // Type 0 loads images and type 1 loads videos. Types 2 and 3 load images with different
        // ImageQuery flags, and type 4 loads images followed by videos. Any other value leaves the
        // list empty, which gives no folders.
        if (mType == 0) {
            ImageQuery loader = new ImageQuery(mContext, false, false);
            alist.addAll(loader.loadAll());
        } else if (mType == 1) {
            VideoQuery loader = new VideoQuery(mContext);
            alist.addAll(loader.loadAll());
        } else if (mType == 2) {
            ImageQuery loader = new ImageQuery(mContext, true, false);
            alist.addAll(loader.loadAll());
        } else if (mType == 3) {
            ImageQuery loader = new ImageQuery(mContext, false, true);
            alist.addAll(loader.loadAll());
        } else if (mType == 4) {
            ImageQuery query = new ImageQuery(mContext, false, false);
            alist.addAll(query.loadAll());
            VideoQuery loader = new VideoQuery(mContext);
            alist.addAll(loader.loadAll());
        }

        // Sorting before grouping puts the newest item first in every folder's list. That newest
        // item then supplies each folder's cover path.
        Collections.sort(alist, (o1, o2) -> {
            return compareByModified(o1, o2);
        });

        Map<Integer, MediaFolder> mediaFolderMap = new HashMap<>();
        if (!alist.isEmpty()) {
            // The "all" folder holds alist itself rather than a copy, and uses the newest item's
            // path as its cover.
            MediaFolder folder = new MediaFolder(-1, MApplication.getInstance().getString(R.string.all_media), alist.get(0).getPath(), alist);
            mediaFolderMap.put(-1, folder);
        }
        if (!alist.isEmpty()) {
            for (MediaFile item : alist) {
                int id = item.getFolderId();
                MediaFolder folder = mediaFolderMap.get(id);
                if (folder == null) {
                    // A folder is created the first time its id is seen. Because items arrive
                    // newest first, its cover path is its newest item.
                    folder = new MediaFolder(id, item.getFolderName(), item.getPath(), new ArrayList<MediaFile>());
                }
                ArrayList<MediaFile> itemList = folder.getMediaFileList();
                itemList.add(item);
                folder.setMediaFileList(itemList);
                mediaFolderMap.put(id, folder);
            }
        }

        List<MediaFolder> data = new ArrayList<>();
        for (Integer key : mediaFolderMap.keySet()) {
            MediaFolder folder = mediaFolderMap.get(key);
            data.add(folder);
        }

        // Sorted by item count, descending. The "all" folder holds every item, so it sorts ahead
        // of any folder that has fewer.
        Collections.sort(data, (o1, o2) -> {
            return compareBySize(o1, o2);
        });

        callback.onFoldersLoaded(alist, data);
    }

    private static int compareByModified(MediaFile lhs, MediaFile rhs) {
        // Newest first: a modified time of 2000 against 1000 returns -1, so the 2000 item comes
        // first.
        if (lhs.getModified() > rhs.getModified()) {
            return -1;
        } else if (lhs.getModified() < rhs.getModified()) {
            return 1;
        } else {
            return 0;
        }
    }

    private static int compareBySize(MediaFolder lhs, MediaFolder rhs) {
        // Compares right against left so larger folders come first. Sizes 3 and 7 return a
        // positive value, which places the folder of 7 ahead.
        int left = lhs.getMediaFileList().size();
        int right = rhs.getMediaFileList().size();
        return Integer.compare(right, left);
    }
}
