/*
 * Subclasses FileProvider so the app has a file-sharing provider, and adds a helper that turns a
 * path into a content Uri. getMediaUri first looks the path up in the MediaStore table chosen by
 * type. If there is no row or the cursor is null, it falls back to this provider's own Uri.
 */
package com.lcw.imagebeautify.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 应用的文件共享入口（FileProvider），路径见 res/xml/provider_paths.xml
 */
public class IBProvider extends FileProvider {

    /**
     * The authority must equal the one declared for this provider in the manifest, or
     * getUriForFile throws IllegalArgumentException.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }

    /**
     * 媒体库里的文件给出它在媒体库中的地址，其余文件给出本应用的共享地址
     *
     * @param type 媒体库分类：images、video、audio 或 file
     */
    public static Uri getMediaUri(Context context, String type, String path) {
        Uri table = "file".equals(type) ? MediaStore.Files.getContentUri("external")
                : Uri.parse("content://media/external/" + type + "/media");
        // Matches the DATA column against the absolute path; only the first matching row is used.
        Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        // getUriForFile throws IllegalArgumentException for a path outside the configured roots.
        return FileProvider.getUriForFile(context, getAuthority(context), new File(path));
    }
}
