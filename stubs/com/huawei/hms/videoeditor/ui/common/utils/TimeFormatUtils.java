// Stand-in for the Huawei editor UI's duration label: ms as mm:ss.
package com.huawei.hms.videoeditor.ui.common.utils;

import java.util.Locale;

public class TimeFormatUtils {
    public static String formatDuration(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
    }
}
