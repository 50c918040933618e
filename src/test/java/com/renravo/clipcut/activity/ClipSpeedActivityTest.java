package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.io.File;

import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipSpeedActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records a 30-frame, 10 fps clip and stores it as the one video the screen opens. */
    static void pickClip(File dir) {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        String clip = new File(dir, "clip.v1.mp4").getPath();
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(clip, 64, 48);
        recorder.setFrameRate(10);
        recorder.setVideoBitrate(64 * 48 * 8);
        recorder.start();
        for (int i = 0; i < 30; i++) {
            recorder.recordImageTimestamp(new byte[64 * 48 * 2], i);
        }
        recorder.stop();
        PreferenceUtil.putValue(app, "Tag", "add_one_video_info_key",
                "{\"path\":\"" + clip + "\",\"name\":\"clip.v1.mp4\",\"type\":2}");
    }

    /** Runs the main looper until the screen's loader thread has built the project and the player took it. */
    static VideoProject waitForProject(Object activity) throws Exception {
        java.lang.reflect.Field field = activity.getClass().getDeclaredField("videoProject");
        field.setAccessible(true);
        for (int i = 0; i < 250; i++) {
            VideoProject project = (VideoProject) field.get(activity);
            if (project != null && project.getBackgroundRes() != null) {
                return project;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (VideoProject) field.get(activity);
    }

    @Test
    public void chosenSpeedRescalesThePartAndHandsItToTheSpeedExport() throws Exception {
        pickClip(tmp.getRoot());
        ClipSpeedActivity activity = Robolectric.buildActivity(ClipSpeedActivity.class).setup().get();
        VideoProject project = waitForProject(activity);
        assertNotNull(project);
        VideoPart part = project.getVideoPart(0);
        double length = part.getLengthInTime();
        assertEquals(2300, length, 1); // 23 frames of 100 ms: the source's count, less two
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        TextView rate = activity.findViewById(R.id.play_rate_txt);

        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("1/2.0X", rate.getText().toString());
        assertEquals(2 * length, part.getLengthInTime(), 1);
        bar.setProgress(30);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("2.0X", rate.getText().toString());
        assertEquals(2f, part.getPlaySpeedMultiple(), 0);
        assertEquals(length / 2, part.getLengthInTime(), 1);
        assertEquals(length / 2, project.getDuration(), 1);

        activity.findViewById(R.id.btn_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClipShareActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(ClipShareActivity.CODING_TYPE_SPEED,
                export.getIntExtra(ClipShareActivity.CODING_TYPE_KEY, 0));
        assertSame(project, ClipShareActivity.videoProject);
        assertTrue(activity.isFinishing());
    }
}
