package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.application.ClippingApplication;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs under a plain Application, so the tests fill the static contexts themselves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ClipVideoToMP3ActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The activities the test opened are closed, which stops their players. */
    @After
    public void closeActivities() {
        OpenedActivities.closeAll();
    }

    @Test
    public void pickedClipsAudioIsExportedUnderTheClipsName() throws Exception {
        ClipVideoToMP3Activity activity = ClipSpeedActivityTest.openFromHome(tmp.getRoot(), R.id.btn_home_mp3, ClipVideoToMP3Activity.class);
        VideoProject project = ClipSpeedActivityTest.waitForProject(activity);
        assertNotNull(project);
        // Medium quality is preselected. Picking high clears it, so only one is ever selected.
        assertTrue(activity.findViewById(R.id.btn_medium).isSelected());
        activity.findViewById(R.id.btn_high).performClick();
        assertTrue(activity.findViewById(R.id.btn_high).isSelected());
        assertFalse(activity.findViewById(R.id.btn_medium).isSelected());

        activity.findViewById(R.id.btn_export).performClick();
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClipShareActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(ClipShareActivity.CODING_TYPE_VIDEO_TO_MP3,
                export.getIntExtra(ClipShareActivity.CODING_TYPE_KEY, 0));
        // The project is handed over in a static field, as the same instance.
        assertSame(project, ClipShareActivity.videoProject);
        assertTrue(project.getSaveVideoPath().endsWith("/clip.v1.AAC")); // the last extension only goes
        assertTrue(new File(project.getSaveVideoPath()).exists());
        assertEquals(2300, project.getDuration());
        // Starting the export also finishes this screen.
        assertTrue(activity.isFinishing());

        ClipSpeedActivityTest.export(activity, export);
        AudioGrabber audio = new AudioGrabber(project.getSaveVideoPath());
        audio.startGrabbing();
        assertEquals(1, audio.getAudioChannels());
        // Within 50 ms of the project's 2300 ms.
        assertEquals(2300, audio.getLengthInTime(), 50);
        audio.release();
        // The high quality's 320000 is the track's bitrate: the muxer gives the encoder's as its maximum, which
        // FFmpeg's AAC encoder clamps to 6144 bits a frame a channel (264600 for this mono 44.1 kHz track).
        byte[] file = Files.readAllBytes(new File(project.getSaveVideoPath()).toPath());
        int bitRates = new String(file, StandardCharsets.ISO_8859_1).indexOf("btrt") + 4; // buffer size, max, average
        // ByteBuffer reads big-endian, the byte order of MP4 box fields. The expected value is the
        // lower of the chosen bitrate and the clamp.
        assertEquals(Math.min(320000, 6144 * 44100 / 1024), ByteBuffer.wrap(file).getInt(bitRates + 4));
    }

    /** A clip without sound has no audio to save: the share screen gives up, and Back then leaves it. */
    @Test
    public void silentClipsExportGivesUpAndBackLeavesTheShareScreen() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ClippingApplication.context = RuntimeEnvironment.getApplication(); // as ClippingApplication sets them
        String clip = ClipVideoReverseTest.recordBrightening(tmp.getRoot()); // pictures only
        PreferenceUtil.putValue(RuntimeEnvironment.getApplication(), "Tag", "add_one_video_info_key",
                "{\"path\":\"" + clip + "\",\"name\":\"clip.mp4\",\"type\":2}"); // as the gallery hands it on
        // No intent is given: the clip comes from the preference written above.
        ClipVideoToMP3Activity activity = OpenedActivities.build(ClipVideoToMP3Activity.class).setup().get();
        ClipSpeedActivityTest.waitForProject(activity);
        activity.findViewById(R.id.btn_export).performClick();
        // Paused before the share screen is created and stopped after it, the order in which one
        // activity hands over to the next.
        OpenedActivities.of(activity).pause();
        ClipShareActivity share = OpenedActivities.build(ClipShareActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        OpenedActivities.of(activity).stop();
        try {
            for (int i = 0; i < 250; i++) { // one task at a time: a save that retries forever never lets idling end
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals("Save to : " + ClipShareActivity.videoProject.getSaveVideoPath(), // it started, but saved nothing
                    ((TextView) share.findViewById(R.id.process_text)).getText().toString());
            assertEquals(View.GONE, share.findViewById(R.id.video_save_done_play).getVisibility());
            share.findViewById(R.id.gallery_bark).performClick();
            assertTrue("Back asks to cancel a save that is still retrying", share.isFinishing());
        } finally {
            ClipShareActivity.videoProject = null; // so that such a save ends before the screens close
        }
    }
}
