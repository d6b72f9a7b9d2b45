// Stand-in for the Huawei editor UI's path helper.
package com.huawei.hms.videoeditor.ui.common.utils;

public class PathUtils {
    public static boolean isEmpty(String path) {
        return path == null || path.isEmpty();
    }
}
