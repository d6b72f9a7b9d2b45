/*
 * Lists MP4 videos from the external MediaStore as MediaFile objects, most recently modified
 * first, through the same loadAll flow as the image query. The single "=?" in getSelection is
 * filled by the single "video/mp4" argument. Unlike the image parser, parseVideo keeps every row,
 * zero-size ones included, and also records the duration.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lcw.imagebeautify.entity.MediaFile;

/**
 * 视频检索器
 */
public class VideoQuery extends MediaQuery<MediaFile> {

    @Override
    protected MediaFile parseCursor(Cursor cursor) {
        return parseVideo(cursor);
    }

    public VideoQuery(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        // Every column parseVideo reads by name has to appear in this list.
        return new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_MODIFIED
        };
    }

    @Override
    protected String[] getSelectionArgs() {
        // One argument to match the one placeholder in getSelection. The trailing comma is legal
        // in a Java array initializer.
        return new String[]{
                //mp4
                "video/mp4",
        };
    }

    protected MediaFile parseVideo(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        Integer bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
        // Stored as read; MediaStore reports video duration in milliseconds.
        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        long modifyDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));

        MediaFile mediaFile = new MediaFile();
        mediaFile.setId(id);
        mediaFile.setPath(path);
        mediaFile.setWidth(width);
        mediaFile.setHeight(height);
        mediaFile.setSize(fileSize);
        mediaFile.setFolderId(bucketId);
        mediaFile.setFolderName(bucketName);
        mediaFile.setDuration(duration);
        mediaFile.setModified(modifyDate);
        mediaFile.setItemType(1);
        // Never returns null, so loadAll keeps every row the query returns.
        return mediaFile;
    }

    @Override
    protected String getSelection() {
        return MediaStore.Video.Media.MIME_TYPE + "=?";
    }

    @Override
    protected String getSortOrder() {
        // Descending order puts the most recently modified video first.
        return MediaStore.Video.Media.DATE_MODIFIED + " desc";
    }
}
