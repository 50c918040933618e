/*
 * Stand-in for the tungdx media picker's media-store helpers (not on Maven Central), under the
 * shrunk names the code uses: a(cursor) and b(cursor) give the content URI of the row's photo or
 * video, b is the video query's projection.
 */
package vn.tungdx.mediapicker.e;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class a_2 {
    public static final String[] b = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};

    public static Uri a(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static Uri b(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }
}
