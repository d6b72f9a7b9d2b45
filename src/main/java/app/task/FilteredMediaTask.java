/*
 * Loads every video through VideoQuery and keeps only those whose path contains the configured
 * video save path. It sorts the kept files by modified time, oldest first, and passes them to the
 * listener on whatever thread runs the task.
 */
package app.task;

import android.content.Context;

import app.config.SavePathPrefs;
import app.listener.MediaSelectListener;
import app.loader.VideoQuery;

import com.lcw.imagebeautify.entity.MediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 加载视频
 */
public class FilteredMediaTask implements Runnable {
    private VideoQuery loader;
    private MediaSelectListener listener;

    public FilteredMediaTask(Context context, MediaSelectListener listener) {
        this.listener = listener;
        this.loader = new VideoQuery(context);
    }

    @Override
    public void run() {
        List<MediaFile> list = loader.loadAll();
        List<MediaFile> alist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // This is a substring test rather than a prefix test, so the save path may appear
            // anywhere in the file path.
            if (list.get(i).getPath().contains(SavePathPrefs.getSaveVideoPath())) {
                alist.add(list.get(i));
            }
        }
        Collections.sort(alist, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile o1, MediaFile o2) {
                return compareByModified(o1, o2);
            }

            public int compareByModified(MediaFile lhs, MediaFile rhs) {
                // The sign of the long difference is reduced to -1, 0 or 1 instead of casting it
                // to int, because a cast could overflow and flip the order. For example, lhs 5000
                // and rhs 3000 give diff 2000, which returns 1, so the older file sorts first.
                long diff = lhs.getModified() - rhs.getModified();
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        listener.onMediaSelected(alist);
    }
}
