/*
 * Saves one valid draft and one damaged draft folder, then starts the launcher activity. It checks
 * that the buttons show, that only the valid draft reaches the strip, and that editing that draft
 * opens the video editor with project type 4.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipHomeActivityTest {

    /** The launcher shows its buttons and the saved drafts; a damaged draft is left out of the strip. */
    @Test
    public void homeShowsButtonsAndSavedDrafts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WAKE_LOCK",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS");
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // A 16-byte zero file serves as the source of the draft's only video part.
        write(clip, new byte[16]);
        VideoPartMemento part = new VideoPartMemento();
        part.setVideoSourcePath(clip.getPath());
        ProjectMemento memento = new ProjectMemento();
        memento.addVideoPartMemento(part);
        // Creating a new draft and pushing the memento saves the valid draft.
        ProjectDraft.CreateNewDraft().pushMemento(memento);
        // Folder "1" under the draft folder gets a 3-byte file "0001", which is the damaged draft
        // the strip must leave out.
        write(new File(ProjectDraftManager.getInstance().getDraftFolder() + "/1", "0001"), new byte[]{1, 2, 3});

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms that the package manager names ClipHomeActivity as the launcher.
        assertEquals(ClipHomeActivity.class.getName(), launch.getComponent().getClassName());
        ClipHomeActivity home = Robolectric.buildActivity(ClipHomeActivity.class, launch).setup().get();
        ViewGroup strip = home.findViewById(R.id.home_draft_container);
        // Polls up to 50 times, sleeping 20 ms and advancing the main looper 20 ms each round, and
        // stops as soon as the strip has a child.
        for (int i = 0; i < 50 && strip.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        for (int id : new int[]{R.id.btn_home_edit, R.id.btn_move, R.id.btn_home_setting, R.id.btn_home_help, R.id.btn_vip}) {
            // The resource entry name serves as the failure message, so a hidden button is named
            // in the report.
            assertTrue(home.getResources().getResourceEntryName(id), home.findViewById(id).isShown());
        }
        // A single child means the damaged folder produced no entry.
        assertEquals(1, strip.getChildCount());
        assertTrue(home.findViewById(R.id.draft_text_layout).isShown());

        strip.getChildAt(0).findViewById(R.id.btn_draft_edit).performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(ClipVideoActivity.class.getName(), editor.getComponent().getClassName());
        // Checks for project type 4, and the default of 0 makes a missing extra fail.
        assertEquals(4, editor.getIntExtra("project_type_key", 0));
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Parent folders are created first, because both files sit in folders that may not exist
        // yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
