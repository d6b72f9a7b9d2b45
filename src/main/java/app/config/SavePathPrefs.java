/*
 * Stores the user's image and video save folders in shared preferences under the two public keys.
 * Until a path is set, reads fall back to the CacheDirUtil defaults.
 */
package app.config;

import app.util.CacheDirUtil;

import com.lcw.imagebeautify.MApplication;

import top.tordedor.foundation.utils.SPUtil;

public class SavePathPrefs {

    public static final String SAVE_PATH_IMAGE = "SAVE_PATH_IMAGE";
    public static final String SAVE_PATH_VIDEO = "SAVE_PATH_VIDEO";

    public static void setSaveImagePath(String path) {
        SPUtil.put(MApplication.getInstance(), SAVE_PATH_IMAGE, path);
    }

    public static String getSaveImagePath() {
        // The default is computed on every read, but it is returned only while no value is stored.
        return (String) SPUtil.get(MApplication.getInstance(), SAVE_PATH_IMAGE, CacheDirUtil.getDefaultImagePath());
    }

    public static void setSaveVideoPath(String path) {
        SPUtil.put(MApplication.getInstance(), SAVE_PATH_VIDEO, path);
    }

    public static String getSaveVideoPath() {
        return (String) SPUtil.get(MApplication.getInstance(), SAVE_PATH_VIDEO, CacheDirUtil.getDefaultVideoPath());
    }
}
