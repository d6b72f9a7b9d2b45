// Stand-in for the Huawei editor UI's debug logger.
package com.huawei.hms.videoeditor.ui.viewmodel;

import android.util.Log;

public class LogUtils {
    public static void logValue(String what, Object value, String tag) {
        Log.d(tag, what + value);
    }
}
