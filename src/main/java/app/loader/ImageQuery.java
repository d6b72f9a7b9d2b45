/*
 * Lists images from the device's external MediaStore as MediaFile objects, most recently modified
 * first. It supplies the query pieces that MediaQuery.loadAll runs: the images URI, an
 * eight-column projection, a MIME filter chosen by the two flags, and a sort order. parseImage
 * turns each row into a MediaFile and returns null for zero-byte rows, which loadAll then skips.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lcw.imagebeautify.entity.MediaFile;

/**
 * 图片检索器
 */
public class ImageQuery extends MediaQuery<MediaFile> {
    /**
     * When true, only GIFs are listed, and this check wins over excludeGif.
     */
    private boolean gifOnly;
    private boolean excludeGif;

    @Override
    protected MediaFile parseCursor(Cursor cursor) {
        return parseImage(cursor);
    }

    /**
     * @param gifOnly    是否只属于Gif图片
     * @param excludeGif 是否排除Gif
     */
    public ImageQuery(Context context, boolean gifOnly, boolean excludeGif) {
        super(context);
        this.gifOnly = gifOnly;
        this.excludeGif = excludeGif;
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.Media.DATE_MODIFIED
        };
    }

    @Override
    protected String getSelection() {
        // Each branch's count of "=?" placeholders must equal the length of the array from the
        // same branch of getSelectionArgs: one, four or five. Both methods test the flags in the
        // same order, so setting both flags still pairs one placeholder with one argument.
        if (gifOnly) {
            return MediaStore.Images.Media.MIME_TYPE + "=?";
        } else if (excludeGif) {
            // The conditions are joined with "or", so a row matches if its type is any of the
            // listed ones.
            return MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?";
        } else {
            return MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?";
        }
    }

    @Override
    protected String[] getSelectionArgs() {
        if (gifOnly) {
            return new String[]{"image/gif"};
        } else if (excludeGif) {
            return new String[]{"image/jpeg", "image/png", "image/heic", "image/webp"};
        } else {
            return new String[]{"image/jpeg", "image/png", "image/gif", "image/heic", "image/webp"};
        }
    }


    protected MediaFile parseImage(Cursor cursor) {
        // Columns are looked up by name, so every column read here must also be listed in
        // getProjection.
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        // The int bucket id is boxed into an Integer for setFolderId.
        Integer folderId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
        long modifyDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

        MediaFile mediaFile = new MediaFile();
        mediaFile.setId(id);
        mediaFile.setPath(path);
        mediaFile.setWidth(width);
        mediaFile.setHeight(height);
        mediaFile.setFolderId(folderId);
        mediaFile.setFolderName(folderName);
        mediaFile.setSize(fileSize);
        mediaFile.setModified(modifyDate);
        mediaFile.setItemType(1);
        // A SIZE of 0 returns null, which loadAll skips, so zero-byte entries never reach the
        // list.
        if (fileSize == 0) {
            return null;
        } else {
            return mediaFile;
        }
    }

    @Override
    protected String getSortOrder() {
        // Descending order puts the most recently modified image first.
        return MediaStore.Images.Media.DATE_MODIFIED + " desc";
    }
}
