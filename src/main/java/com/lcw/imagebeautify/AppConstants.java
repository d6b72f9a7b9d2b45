/*
 * Shared mutable defaults; the temp JPEG path is fixed once, at class load, under the cache
 * directory.
 */
package com.lcw.imagebeautify;

import app.util.CacheDirUtil;

import java.io.File;

public class AppConstants {

    public static String cameraImageType = "TYPE_IMAGE_KNOW_COMMON";

    public static String tempImagePath = CacheDirUtil.getCacheDirPath() + File.separator + System.nanoTime() + ".jpg";
}
