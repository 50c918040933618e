package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.io.File;

import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the main looper until the editor has built its project off the main thread. */
    private static VideoProject waitForProject(ClipVideoActivity activity) throws Exception {
        java.lang.reflect.Field field = ClipVideoActivity.class.getDeclaredField("videoProject");
        field.setAccessible(true);
        for (int i = 0; i < 200 && field.get(activity) == null && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (VideoProject) field.get(activity);
    }

    /** Waits until the draft's writer thread has stored a memento. */
    private static ProjectDraft waitForDraft() throws Exception {
        for (int i = 0; i < 200; i++) {
            ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
            if (draft != null && draft.getDraftCount() > 0) {
                return draft;
            }
            Thread.sleep(20);
        }
        return ProjectDraftHolder.GetProjectDraft();
    }

    @Test
    public void pickedVideoOrDraftOpensInThePreviewWithTheBottomBar() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        String clip = new File(tmp.getRoot(), "clip.mp4").getPath();
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(clip, 64, 48);
        recorder.setFrameRate(10);
        recorder.setVideoBitrate(64 * 48 * 8);
        recorder.start();
        for (int i = 0; i < 10; i++) {
            recorder.recordImageTimestamp(new byte[64 * 48 * 2], i);
        }
        recorder.stop();
        ProjectDraftHolder.SetProjectDraft(null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY,
                "[{\"path\":\"" + clip + "\",\"type\":2}]");
        ActivityController<ClipVideoActivity> controller =
                Robolectric.buildActivity(ClipVideoActivity.class, intent).setup();
        VideoProject project = waitForProject(controller.get());
        assertNotNull(project);
        assertEquals(1, project.getVideoCount());
                assertEquals(View.VISIBLE, controller.get().findViewById(R.id.video_play_view).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.video_bottom_view).getVisibility());
        ProjectDraft draft = waitForDraft();
        assertNotNull(draft.getNowMemento());
        controller.pause().stop().destroy();

        // The same draft opened from Home or Studio.
        Intent draftIntent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        draftIntent.putExtra(ClipVideoActivity.PROJECT_TYPE_KEY, ClipVideoActivity.PROJECT_TYPE_DRAFT);
        ActivityController<ClipVideoActivity> reopened =
                Robolectric.buildActivity(ClipVideoActivity.class, draftIntent).setup();
        VideoProject restored = waitForProject(reopened.get());
        assertNotNull(restored);
        assertEquals(1, restored.getVideoCount());
        assertEquals(clip, restored.getVideoPart(0).getVideoSource().getDataSource());
    }
}
