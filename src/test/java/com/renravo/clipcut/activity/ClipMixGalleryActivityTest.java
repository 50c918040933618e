/*
 * Backs MediaStore with an in-memory SQLite provider holding two videos and two photos, then
 * drives the mixed gallery. It picks both videos on the first tab and the newer photo on the
 * second, removes the older video from the selected strip, and presses next. The intent to
 * ClipVideoActivity carries the picks as a JSON array of MediaItemInfo, which is checked for
 * count, order, type and path. insert fills rows through the resolver, and waitFor polls the main
 * looper until the screen's loads show.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.google.gson.Gson;
import com.renravo.clipcut.application.ClippingApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipMixGalleryActivityTest {

    /** The picker lists the media store's videos and photos; picks go to the editor in order, a removed one not. */
    @Test
    public void picksFromBothTabsOpenTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The screens reach the application through these statics, which are set before any screen
        // starts.
        ClippingApplication.context = app;
        AppContextHolder.appContext = app;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = app.getContentResolver();
        // date_added values 1 to 4 fix the newest-first order: new.mp4 before old.mp4, and b.jpg
        // before a.jpg.
        insert(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/old.mp4", "video/mp4", 1);
        insert(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/new.mp4", "video/mp4", 2);
        insert(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/a.jpg", "image/jpeg", 3);
        Uri photo = insert(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/b.jpg", "image/jpeg", 4);

        ClipMixGalleryActivity gallery = Robolectric.buildActivity(ClipMixGalleryActivity.class).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        RecyclerView videos = pager.findViewById(R.id.recycler_view);
        // Waiting for position 2 means both videos are bound.
        waitFor(() -> videos.findViewHolderForAdapterPosition(2) != null); // search row, then the videos, newest first
        View selectBar = gallery.findViewById(R.id.gallery_select_bar);
        // Nothing is picked yet, so the selection bar is hidden.
        assertEquals(View.GONE, selectBar.getVisibility());
        // Picks new.mp4, then old.mp4.
        videos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.studio_media_layout).performClick();
        videos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.studio_media_layout).performClick();

        pager.setCurrentItem(1);
        GridView photos = pager.findViewById(R.id.grid);
        // b.jpg, the newer photo, is child 0.
        waitFor(() -> photos.getChildCount() == 2); // newest first
        photos.performItemClick(photos.getChildAt(0), 0, photos.getItemIdAtPosition(0));

        RecyclerView strip = gallery.findViewById(R.id.gallery_selected_list);
        // Waits until position 3, the photo, is bound.
        waitFor(() -> strip.findViewHolderForAdapterPosition(3) != null);
        assertEquals(5, strip.getAdapter().getItemCount()); // head spacer, three picks, tail spacer
        assertEquals(View.VISIBLE, selectBar.getVisibility());
        // Deleting position 2, where old.mp4 sits after the head spacer and new.mp4, drops the
        // older video.
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_seleted_del).performClick(); // the old video
        gallery.findViewById(R.id.gallery_next).performClick();

        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ClipVideoActivity.class.getName(), editor.getComponent().getClassName());
        // MEDIA_INFO_KEY holds the picks as a JSON array, which Gson parses back.
        MediaItemInfo[] picks = new Gson().fromJson(
                editor.getStringExtra(ClipVideoActivity.MEDIA_INFO_KEY), MediaItemInfo[].class);
        assertEquals(2, picks.length);
        assertEquals(MediaItemInfo.VIDEO, picks[0].getType());
        assertEquals("/sdcard/DCIM/new.mp4", picks[0].getPath());
        assertEquals(MediaItemInfo.PHOTO, picks[1].getType());
        // A video's path is its _data file path, while a photo's path is the content Uri that
        // insert returned.
        assertEquals(photo.toString(), picks[1].getPath());
    }

    /**
     * Writes one media row. The display name is the text after the last '/', so
     * "/sdcard/DCIM/old.mp4" gives "old.mp4"; datetaken stores the same number as text, and every
     * row gets duration 3000.
     */
    private static Uri insert(ContentResolver resolver, Uri table, String path, String mime, int added) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        values.put("mime_type", mime);
        values.put("datetaken", String.valueOf(added));
        values.put("date_added", added);
        values.put("duration", 3000);
        return resolver.insert(table, values);
    }

    /**
     * Polls up to 100 rounds of a 20 ms sleep plus a 20 ms main-looper advance, about two seconds,
     * and stops once done holds. The final assert fails the test on a timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The media store for the test: one SQLite table each for content://media/external/video and /images. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * An in-memory database, created in onCreate and kept for the provider's lifetime.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The video and images tables share one schema of MediaStore-named columns.
            for (String table : new String[]{"video", "images"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                        + " album TEXT, artist TEXT, _display_name TEXT, mime_type TEXT, datetaken TEXT,"
                        + " duration INTEGER, _size INTEGER, date_added INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given Uri, so a failed insert, for which SQLite
            // returns -1, ends the Uri with -1.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
