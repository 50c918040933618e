/*
 * Checks the save-folder setting end to end. The settings screen asks FolderChooser for a folder,
 * and the test clicks through the chooser's list and hands its result back. The chosen path must
 * then show on the settings screen, become a new VideoProject's save folder, and be restored into
 * AppContextHolder.filePath after the application and home screen start again. clickFolder finds a
 * row by its shown name, laying the list out first so that rows exist.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.mivimex.filebrowser.FolderChooser;

import java.io.File;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipSettingActivityTest {

    /** The folder picked in FolderChooser becomes export's save folder, and stays so after a restart. */
    @Test
    public void chosenSaveFolderIsUsedByExportAndSurvivesRestart() throws Exception {
        // As on a device: storage is mounted and the app's external files lie on that volume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File appFiles = RuntimeEnvironment.getApplication().getExternalFilesDir("");
        // The external storage directory is set three folders above the app's external files
        // folder, so the app's files lie beneath it.
        ShadowEnvironment.setExternalStorageDirectory(appFiles.getParentFile().getParentFile().getParentFile().toPath());
        File folder = new File(Environment.getExternalStorageDirectory(), "Exports");
        folder.mkdirs();
        ClipSettingActivity settings = Robolectric.buildActivity(ClipSettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_setting_change_path).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FolderChooser.class.getName(), request.intent.getComponent().getClassName());

        FolderChooser chooser = Robolectric.buildActivity(FolderChooser.class, request.intent).setup().get();
        // Two clicks walk from the internal-storage entry into the Exports folder made above.
        clickFolder(chooser, chooser.getString(R.string.internal_storage));
        clickFolder(chooser, "Exports");
        chooser.findViewById(R.id.btn_select).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent go to the settings screen against the original
        // request, as Android does when the chooser finishes.
        shadowOf(settings).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        assertEquals(folder.getPath(), ((TextView) settings.findViewById(R.id.txt_path)).getText().toString());
        VideoProject project = new VideoProject();
        project.prepareVideoFile();
        assertEquals(folder.getPath(), new File(project.getSaveVideoPath()).getParent());

        // The path is cleared before the restart, so the equality afterwards cannot come from the
        // value left in memory.
        AppContextHolder.filePath = null;
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(ClipHomeActivity.class).setup();
        assertEquals(folder.getPath(), AppContextHolder.filePath);
    }

    private static void clickFolder(Activity chooser, String name) {
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        // Measuring and laying the list out at 720 by 1280 makes it create its rows; only rows
        // that fit in that height are searched.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.filename);
            if (name.equals(row.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.layout_folder).performClick();
                return;
            }
        }
        // Reached when no laid-out row shows the name.
        throw new AssertionError("no folder " + name);
    }
}
