/*
 * Base for MediaStore listings. Subclasses provide the URI, projection, selection, arguments, sort
 * order and a row parser, and loadAll runs one ContentResolver query with them. Rows for which the
 * parser returns null are left out.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * 媒体检索器基类
 */
public abstract class MediaQuery<T> {
    private Context mContext;

    public MediaQuery(Context context) {
        mContext = context;
    }

    /**
     * Returns an empty list, never null, when the provider gives no cursor or no rows.
     */
    public ArrayList<T> loadAll() {
        ArrayList<T> media = new ArrayList<>();
        // Each of the five abstract getters is called once per loadAll call, in the order of
        // query's parameters.
        Cursor cursor = mContext.getContentResolver().query
                (getContentUri(),
                        getProjection(),
                        getSelection(),
                        getSelectionArgs(),
                        getSortOrder());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                T item = parseCursor(cursor);
                if (item != null) {
                    media.add(item);
                }
            }
            // Closed after the loop so the cursor is released once all rows are read.
            cursor.close();
        }
        return media;
    }

    protected abstract T parseCursor(Cursor cursor);

    protected abstract String[] getProjection();

    protected abstract String getSelection();

    protected abstract String[] getSelectionArgs();

    protected abstract Uri getContentUri();

    protected abstract String getSortOrder();

}
