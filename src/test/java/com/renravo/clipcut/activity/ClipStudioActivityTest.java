/*
 * Exercises the My Studio screen with real draft folders and a test media-store provider. Two
 * drafts are saved to the draft manager's folder, and the screen must list them on its first pager
 * page. One is deleted through the confirm dialog, and the works page must show the single video
 * the provider reports. clearDrafts empties the manager's folder before and after each test,
 * because that folder outlives a test.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClipStudioActivityTest {

    /**
     * My Studio lists the saved drafts and videos; deleting a draft through its confirm dialog drops its card
     * and its folder.
     */
    @Test
    public void listsDraftsAndVideosAndDeletesADraft() throws Exception {
        // Both drafts' parts refer to this 16-byte file on external storage.
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        clip.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[16]);
        }
        // Both drafts' folders are kept so the delete can be checked on disk.
        File[] folders = {saveDraft(clip), saveDraft(clip)};
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        ClipStudioActivity studio = Robolectric.buildActivity(ClipStudioActivity.class).setup().get();
        RecyclerView drafts = studio.findViewById(R.id.pager).findViewById(R.id.recycler_view);
        // Up to 50 rounds of 20 ms until both draft cards are laid out.
        for (int i = 0; i < 50 && drafts.getChildCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(2, drafts.getChildCount());
        assertTrue(drafts.getChildAt(0).findViewById(R.id.btn_draft_edit).isShown());

        drafts.getChildAt(0).findViewById(R.id.btn_draft_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_exit_ok).performClick();
        // Idling the main looper runs whatever the confirm click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(confirm.isShowing());
        assertEquals(1, drafts.getAdapter().getItemCount());
        // Exactly one of the two folders must remain; which one depends on the list order, so both
        // are counted.
        assertEquals(1, (folders[0].exists() ? 1 : 0) + (folders[1].exists() ? 1 : 0));

        studio.findViewById(R.id.btn_studio_works).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pager = studio.findViewById(R.id.pager);
        // The works list sits on the pager's second child; its one row is the video the provider
        // reports.
        RecyclerView works = pager.getChildAt(1).findViewById(R.id.recycler_view);
        assertEquals(1, works.getChildCount());
        assertTrue(works.getChildAt(0).findViewById(R.id.image_draft_play).isShown());
    }

    /** The media store's videos: one saved MP4 in the app's folder. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the external video URI is answered; any other query gets null.
            if (!uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                return null;
            }
            // The path is rebuilt on each query from the current storage directory and
            // AppContextHolder.cachePath.
            String path = Environment.getExternalStorageDirectory() + "/" + AppContextHolder.cachePath + "/video_1.mp4";
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "album", "artist", "_display_name",
                    "mime_type", "_data", "date_modified", "duration", "_size"});
            // Values follow the column order above, so the seventh value is the _data path.
            cursor.addRow(new Object[]{1, "video_1", null, null, "video_1.mp4", "video/mp4", path, 1, 5000, 16});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Type, insert, delete and update are not served: they return null or 0 and change
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The draft folder is the manager's, fixed at its first use, so the other tests' drafts are cleared. */
    @Before
    @After
    public void clearDrafts() {
        // listFiles gives null when the folder is missing, which is treated as empty.
        File[] drafts = new File(ProjectDraftManager.getInstance().getDraftFolder()).listFiles();
        for (File draft : drafts == null ? new File[0] : drafts) {
            File[] files = draft.listFiles();
            for (File file : files == null ? new File[0] : files) {
                // Files go first, since File.delete does not remove a folder that still has
                // contents.
                file.delete();
            }
            draft.delete();
        }
    }

    private static File saveDraft(File clip) throws InterruptedException {
        Thread.sleep(2); // a draft's folder is named by the time in milliseconds
        VideoPartMemento part = new VideoPartMemento();
        part.setVideoSourcePath(clip.getPath());
        ProjectMemento memento = new ProjectMemento();
        memento.addVideoPartMemento(part);
        // The new draft's name fixes its folder under the manager's draft folder, which this
        // method returns for the on-disk check.
        ProjectDraft draft = ProjectDraft.CreateNewDraft();
        draft.pushMemento(memento);
        return new File(ProjectDraftManager.getInstance().getDraftFolder(), draft.getDraftName());
    }
}
