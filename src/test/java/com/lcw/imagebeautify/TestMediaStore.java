/*
 * Backs the media content URIs with one in-memory SQLite table, installed through Robolectric
 * under MediaStore.AUTHORITY. The second path segment of each URI picks a media_type. query,
 * update and delete join that type filter to the caller's selection, and a file URI works on every
 * row. insert fills any column the caller left out from the file on disk, then returns the URI
 * with the new row id appended.
 */
package com.lcw.imagebeautify;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's media store, for tests (Robolectric has none): one SQLite table behind
 * content://media/external/{images,video,audio}/media and content://media/external/file.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the store under MediaStore's authority for the running test. */
    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so rows last only as long as this provider
        // instance, and each install starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT, mime_type TEXT,"
                + " title TEXT, bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER, width INTEGER, height INTEGER,"
                + " duration INTEGER, date_modified INTEGER, date_taken INTEGER)");
        return true;
    }

    /** images 1, audio 2, video 3 (MediaStore's media_type); file: every row. */
    private static int mediaType(Uri uri) {
        String table = uri.getPathSegments().get(1);
        return "images".equals(table) ? 1 : "audio".equals(table) ? 2 : "video".equals(table) ? 3 : 0;
    }

    private static String where(Uri uri, String selection) {
        int type = mediaType(uri);
        // For video with selection "_size>0" the result is "media_type=3 AND (_size>0)". The
        // parentheses keep an OR in the caller's selection inside the type filter. For type 0 the
        // caller's selection passes unchanged, and null there means every row.
        String own = type == 0 ? null : "media_type=" + type;
        if (own == null || selection == null) {
            return own == null ? selection : own;
        }
        return own + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The type filter adds no placeholders, so the caller's selectionArgs still line up with
        // its own ? marks.
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    /** Fills what the store would (folder, size, date, type) from the file itself. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        // media_type always comes from the URI and overrides any value the caller gave; an insert
        // through the file URI stores 0.
        values.put("media_type", mediaType(uri));
        putIfAbsent(values, "bucket_display_name", file.getParentFile().getName());
        // The parent path's hashCode, so files in the same folder share one bucket_id.
        putIfAbsent(values, "bucket_id", file.getParent().hashCode());
        putIfAbsent(values, "_size", file.length());
        // lastModified is in milliseconds and the column holds seconds: 12345 ms becomes 12.
        putIfAbsent(values, "date_modified", file.lastModified() / 1000);
        putIfAbsent(values, "title", file.getName());
        putIfAbsent(values, "mime_type", mimeType(file.getName()));
        // db.insert returns the new row id, for example 7, giving .../images/media/7. On failure
        // it returns -1, which is appended as it is.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    /** As the store derives it from the name: .jpg image/jpeg, .mp4 video/mp4, else image/<extension>. */
    private static String mimeType(String name) {
        // "photo.JPG" gives "jpg" and so image/jpeg, and "a.png" gives image/png. A name without a
        // dot has lastIndexOf -1, so the whole lowercased name becomes the extension.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return "jpg".equals(ext) ? "image/jpeg" : "mp4".equals(ext) ? "video/mp4" : "image/" + ext;
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key)) {
            // Caller-given values win. Derived ones are stored as text, and SQLite's INTEGER
            // column affinity turns numeric text back into numbers.
            values.put(key, String.valueOf(value));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
