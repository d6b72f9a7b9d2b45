/*
 * Finds and creates the app's cache directory, with texture and video subfolders, and builds
 * default public picture and movie save paths under a folder named after the app label. Each cache
 * getter goes through make, so every call also creates the directory and returns a path that
 * exists.
 */
package app.util;

import android.os.Environment;

import app.config.SavePathPrefs;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;

import java.io.File;

/**
 * 目录管理：应用缓存目录（及其贴图、视频子目录）和默认的图片、视频保存目录
 */
public class CacheDirUtil {

    /**
     * 建好缓存目录和当前的图片、视频保存目录
     */
    public static void init() {
        getTextureDir();
        getVideoDir();
        new File(SavePathPrefs.getSaveImagePath()).mkdirs();
        new File(SavePathPrefs.getSaveVideoPath()).mkdirs();
    }

    public static String getCacheDirPath() {
        File dir = MApplication.getInstance().getExternalCacheDir();
        // When external cache storage is unavailable, getExternalCacheDir returns null and the
        // internal cache directory is used.
        return make(dir != null ? dir : MApplication.getInstance().getCacheDir());
    }

    public static String getTextureDir() {
        return make(new File(getCacheDirPath(), "texture"));
    }

    public static String getVideoDir() {
        return make(new File(getCacheDirPath(), "video"));
    }

    public static String getDefaultImagePath() {
        return defaultPath(Environment.DIRECTORY_PICTURES);
    }

    public static String getDefaultVideoPath() {
        return defaultPath(Environment.DIRECTORY_MOVIES);
    }

    private static String defaultPath(String type) {
        // Only builds the path and does not create it.
        return new File(Environment.getExternalStoragePublicDirectory(type), MApplication.getInstance().getString(R.string.app_name)).getPath();
    }

    private static String make(File dir) {
        dir.mkdirs();
        return dir.getPath();
    }
}
