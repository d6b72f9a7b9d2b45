/*
 * Puts the text on the system clipboard as plain text labelled "text", replacing the current clip;
 * does nothing if the service is unavailable.
 */
package top.tordedor.foundation.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板工具
 */
public class ClipBoardUtil {

    public static void copyTextOnClipBoard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
