/*
 * Scans the image save folder directly on disk, without any media query, and builds a MediaFile
 * for each non-empty image file. Files are visited oldest first by last-modified time. Each
 * image's pixel size is read from its header only, and the finished list is handed to the
 * listener.
 */
package app.task;

import android.content.Context;
import android.graphics.BitmapFactory;

import app.config.SavePathPrefs;
import app.listener.MediaSelectListener;
import app.util.MediaHelper;

import com.lcw.imagebeautify.entity.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 图片扫描
 */
public class ImageScanTask implements Runnable {
    private MediaSelectListener listener;

    public ImageScanTask(Context context, MediaSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // With no listener, nothing is scanned or reported.
        if (listener != null) {
            List<MediaFile> list = new ArrayList<>();
            File file = new File(SavePathPrefs.getSaveImagePath());
            // A missing path or a plain file skips the scan, and the listener then receives an
            // empty list.
            if (file.isDirectory()) {
                File[] childs = file.listFiles();
                // A folder that cannot be listed gives null: it counts as empty.
                if (childs == null) {
                    childs = new File[0];
                }
                // Ascending by lastModified, so the oldest file comes first. A file modified at
                // 1000 sorts before one modified at 2000.
                Arrays.sort(childs, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return compareByLastModified(o1, o2);
                    }

                    public int compareByLastModified(File lhs, File rhs){
                        long diff = lhs.lastModified() - rhs.lastModified();
                        if (diff > 0){
                            return 1;
                        }else if (diff == 0){
                            return 0;
                        }
                        else{
                            return -1;
                        }
                    }

                    public boolean equals(Object obj) {
                        return true;
                    }
                });
                for (File child : childs) {
                    // Folders, zero-length files and paths that MediaHelper does not treat as
                    // images are left out.
                    if (child.exists() &&
                    !child.isDirectory() &&
                    child.length()>0 &&
                    MediaHelper.isImage(child.getAbsolutePath())) {
                        MediaFile mediaFile = MediaHelper.buildMediaFile(child.getAbsolutePath());
                        mediaFile.setItemType(1);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds makes decodeFile read only the header and return
                        // null, without allocating pixels. The size arrives in outWidth and
                        // outHeight, and Android sets these to -1 when the file cannot be decoded.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(child.getAbsolutePath(), options);
                        mediaFile.setWidth(options.outWidth);
                        mediaFile.setHeight(options.outHeight);
                        list.add(mediaFile);
                    }
                }
            }

            // This call is made even when the list is empty, so the listener always gets an answer
            // while it is set.
            listener.onMediaSelected(list);
        }
    }
}
