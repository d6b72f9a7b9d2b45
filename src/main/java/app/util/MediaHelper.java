/*
 * Keeps the system media database in step with files on disk and classifies paths by their file
 * type. scanFiles first inserts a row for each image, with its width and height swapped for 90 or
 * 270 degree rotations, and then asks the media scanner to scan every path. deleteMedia sorts
 * paths into video, audio, image and other groups and removes each group with one content resolver
 * delete, whose IN clause comes from makePlaceholders. The is-checks drive both methods and are
 * also used by ShareHelper; each one logs any exception and returns false.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.lcw.imagebeautify.entity.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.tordedor.foundation.utils.BitmapUtil;

/**
 * 媒体文件帮助类
 */
public class MediaHelper {

    /**
     * 扫描文件
     *
     * @param context
     * @param paths
     * @param scanCompletedListener 扫描完成回调
     */
    public static void scanFiles(Context context, String[] paths, MediaScannerConnection.OnScanCompletedListener scanCompletedListener) {
        //图片先写入媒体库
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            // Only images get a row inserted here; other paths reach the media database solely
            // through the scan at the end.
            if (isImage(path)) {
                //保存图片的宽高到数据库
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding reads the header and fills outWidth/outHeight without
                // allocating pixels; if decoding fails they are -1, and that value is what gets
                // stored.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                int height = options.outHeight;
                int width = options.outWidth;
                //旋转90或270度时交换宽高
                if (BitmapUtil.getBitmapDegree(path) == 90 || BitmapUtil.getBitmapDegree(path) == 270) {
                    // The stored size is the displayed one: a 4000x3000 file tagged with 90
                    // degrees is saved as width 3000, height 4000.
                    height = options.outWidth;
                    width = options.outHeight;
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                values.put(MediaStore.Images.Media.WIDTH, width);
                values.put(MediaStore.Images.Media.HEIGHT, height);
                // DATE_TAKEN is in milliseconds, while DATE_MODIFIED below is in seconds.
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                // Adding i seconds orders the images by their position in the array: with now at
                // 5000 ms, index 2 gets (5000 + 2000) / 1000 = 7 s.
                values.put(MediaStore.Images.Media.DATE_MODIFIED, (System.currentTimeMillis() + i * 1000) / 1000);
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        // Runs after the inserts for every path, images included, and the listener fires per
        // scanned file; the null MIME type array lets the scanner work the types out itself.
        MediaScannerConnection.scanFile(context, paths, null, scanCompletedListener);
    }

    /**
     * 删除媒体文件
     *
     * @param context
     * @param paths   文件路径列表
     */
    public static void deleteMedia(Context context, List<String> paths) {
        List<String> deleteImagePaths = new ArrayList<>();
        List<String> deleteVideoPaths = new ArrayList<>();
        List<String> deleteAudioPaths = new ArrayList<>();
        List<String> deleteFilePaths = new ArrayList<>();
        //遍历将文件分类
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            // Order matters: video, then audio, then image, so a path that matches several checks
            // lands in the first group, and anything unmatched goes to the generic files table.
            if (isVideo(path)) {
                deleteVideoPaths.add(path);
            } else if (isAudio(path)) {
                deleteAudioPaths.add(path);
            } else if (isImage(path)) {
                deleteImagePaths.add(path);
            } else {
                deleteFilePaths.add(path);
            }
        }

        //构建查询条件字符串
        String where = null;
        //要删除的媒体文件
        if (!deleteImagePaths.isEmpty()) {
            where = MediaStore.Images.Media.DATA + " in(" + makePlaceholders(deleteImagePaths) + ")";
            // Paths are bound as selection arguments, one per '?', so their characters need no
            // quoting; the isEmpty guard keeps makePlaceholders from ever being called with no
            // elements.
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    where, deleteImagePaths.toArray(new String[deleteImagePaths.size()]));
        }

        if (!deleteVideoPaths.isEmpty()) {
            where = MediaStore.Video.Media.DATA + " in(" + makePlaceholders(deleteVideoPaths) + ")";
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    where, deleteVideoPaths.toArray(new String[deleteVideoPaths.size()]));

        }

        if (!deleteAudioPaths.isEmpty()) {
            where = MediaStore.Audio.Media.DATA + " in(" + makePlaceholders(deleteAudioPaths) + ")";
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    where, deleteAudioPaths.toArray(new String[deleteAudioPaths.size()]));
        }

        if (!deleteFilePaths.isEmpty()) {
            where = MediaStore.Files.FileColumns.DATA + " in(" + makePlaceholders(deleteFilePaths) + ")";
            // Files outside the three media kinds are removed through the generic external files
            // table, keyed by the same DATA column.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    where, deleteFilePaths.toArray(new String[deleteFilePaths.size()]));
        }
    }

    /**
     * 构建媒体对象
     *
     * @param filePath 文件路径
     * @return
     */
    public static MediaFile buildMediaFile(String filePath) {
        MediaFile mediaFile = new MediaFile();
        mediaFile.setPath(filePath);
        // File.length() returns 0 for a missing file, so the size is 0 rather than an error.
        mediaFile.setSize(new File(filePath).length());
        return mediaFile;
    }

    /**
     * 构建查询语句的占位符？
     *
     * @param strings
     * @return
     */
    private static String makePlaceholders(List<String> strings) {
        // Emits one '?' per element, separated by commas: three paths give "?,?,?", and an empty
        // list gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            builder.append("?");
            if (i != strings.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * 是否是GIF图片
     *
     * @param filePath
     * @return
     */
    public static boolean isGif(String filePath) {
        try {
            // Exceptions, for example from a null path, are logged and turn into false.
            return FileUtils.getFileExtension(filePath).toLowerCase().contains(".gif");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否是PNG图片
     *
     * @param filePath
     * @return
     */
    public static boolean isPng(String filePath) {
        try {
            return FileUtils.getFileExtension(filePath).toLowerCase().contains(".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否是图片文件
     *
     * @param filePath
     * @return
     */
    public static boolean isImage(String filePath) {
        try {
            // Matches against the whole lowercased path, not only its extension, so "/a/b.JPG"
            // counts, as does any path containing one of these substrings.
            return filePath.toLowerCase().contains(".jpg") || filePath.toLowerCase().contains(".jpeg")
                    || filePath.toLowerCase().contains(".png") || filePath.toLowerCase().contains(".gif")
                    || filePath.toLowerCase().contains(".webp");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 是否是视频文件
     *
     * @param filePath
     * @return
     */
    public static boolean isVideo(String filePath) {
        try {
            // Unlike isImage and isAudio, this goes through FileUtils.getFileExtension, and any
            // exception it throws yields false.
            String extension = FileUtils.getFileExtension(filePath);
            return extension.toLowerCase().contains(".mp4") || extension.toLowerCase().contains(".flv");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否是音频文件
     *
     * @param filePath
     * @return
     */
    public static boolean isAudio(String filePath) {
        try {
            // Only .mp3 is treated as audio, so other sound files fall through to the image or
            // generic checks.
            return filePath.toLowerCase().contains(".mp3");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
