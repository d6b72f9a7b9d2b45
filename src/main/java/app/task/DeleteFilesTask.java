/*
 * Deletes the given media files from disk, then passes their paths to MediaHelper.deleteMedia in
 * groups of at most 200. It runs as a Runnable and reports nothing back to the caller.
 */
package app.task;

import android.content.Context;

import app.util.FileUtils;
import app.util.ListUtils;
import app.util.MediaHelper;

import com.lcw.imagebeautify.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除文件
 */
public class DeleteFilesTask implements Runnable {
    private Context mContext;
    private List<MediaFile> files;

    public DeleteFilesTask(Context context, List<MediaFile> files) {
        this.mContext = context;
        this.files = files;
    }

    @Override
    public void run() {
        // Paths are collected once so the same list feeds both the disk deletion and the batched
        // media calls.
        List<String> alist = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            alist.add(files.get(i).getPath());
        }
        FileUtils.deleteFiles(alist);

        //按每200个分批处理
        List<List<String>> parts = ListUtils.partition(alist, 200);
        // partition returns null for an empty path list, so when no files were given no
        // MediaHelper call is made.
        if (parts != null) {
            for (int i = 0; i < parts.size(); i++) {
                MediaHelper.deleteMedia(mContext, parts.get(i));
            }
        }
    }
}
