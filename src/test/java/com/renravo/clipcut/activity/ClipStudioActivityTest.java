package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClipStudioActivityTest {

    /** My Studio lists the saved drafts; deleting one through its confirm dialog drops its card and its folder. */
    @Test
    public void listsDraftsAndDeletesOneThroughConfirmDialog() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        clip.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[16]);
        }
        File[] folders = {saveDraft(clip), saveDraft(clip)};

        ClipStudioActivity studio = Robolectric.buildActivity(ClipStudioActivity.class).setup().get();
        RecyclerView drafts = studio.findViewById(R.id.pager).findViewById(R.id.recycler_view);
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
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(confirm.isShowing());
        assertEquals(1, drafts.getAdapter().getItemCount());
        assertEquals(1, (folders[0].exists() ? 1 : 0) + (folders[1].exists() ? 1 : 0));
    }

    private static File saveDraft(File clip) throws InterruptedException {
        Thread.sleep(2); // a draft's folder is named by the time in milliseconds
        VideoPartMemento part = new VideoPartMemento();
        part.setVideoSourcePath(clip.getPath());
        ProjectMemento memento = new ProjectMemento();
        memento.addVideoPartMemento(part);
        ProjectDraft draft = ProjectDraft.CreateNewDraft();
        draft.pushMemento(memento);
        return new File(ProjectDraftManager.getInstance().getDraftFolder(), draft.getDraftName());
    }
}
