package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.VideoProject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        assertTrue(activity.findViewById(R.id.btn_medium).isSelected());
        activity.findViewById(R.id.btn_high).performClick();
        assertTrue(activity.findViewById(R.id.btn_high).isSelected());
        assertFalse(activity.findViewById(R.id.btn_medium).isSelected());

        activity.findViewById(R.id.btn_export).performClick();
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClipShareActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(ClipShareActivity.CODING_TYPE_VIDEO_TO_MP3,
                export.getIntExtra(ClipShareActivity.CODING_TYPE_KEY, 0));
        assertSame(project, ClipShareActivity.videoProject);
        assertTrue(project.getSaveVideoPath().endsWith("/clip.v1.AAC")); // the last extension only goes
        assertTrue(new File(project.getSaveVideoPath()).exists());
        assertEquals(2300, project.getDuration());
        assertTrue(activity.isFinishing());

        ClipSpeedActivityTest.export(activity, export);
        AudioGrabber audio = new AudioGrabber(project.getSaveVideoPath());
        audio.startGrabbing();
        assertEquals(1, audio.getAudioChannels());
        assertEquals(2300, audio.getLengthInTime(), 50);
        audio.release();
        // The high quality's 320000 is the track's bitrate: the muxer gives the encoder's as its maximum, which
        // FFmpeg's AAC encoder clamps to 6144 bits a frame a channel (264600 for this mono 44.1 kHz track).
        byte[] file = Files.readAllBytes(new File(project.getSaveVideoPath()).toPath());
        int bitRates = new String(file, StandardCharsets.ISO_8859_1).indexOf("btrt") + 4; // buffer size, max, average
        assertEquals(Math.min(320000, 6144 * 44100 / 1024), ByteBuffer.wrap(file).getInt(bitRates + 4));
    }
}
