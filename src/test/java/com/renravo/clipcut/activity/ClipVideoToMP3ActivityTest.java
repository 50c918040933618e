package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.VideoProject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ClipVideoToMP3ActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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

        ClipSpeedActivityTest.export(export);
        AudioGrabber audio = new AudioGrabber(project.getSaveVideoPath());
        audio.startGrabbing();
        assertEquals(1, audio.getAudioChannels());
        assertEquals(2300, audio.getLengthInTime(), 50);
        audio.release();
    }

    /** The high quality button's 320000 is the bitrate that the MP3 coding's audio encoder is configured with. */
    @Test
    @Config(application = Application.class, shadows = AudioBitRates.class)
    public void highQualityIsTheBitrateOfTheMp3Coding() throws Exception {
        ClipVideoToMP3Activity activity = ClipSpeedActivityTest.openFromHome(tmp.getRoot(), R.id.btn_home_mp3, ClipVideoToMP3Activity.class);
        assertNotNull(ClipSpeedActivityTest.waitForProject(activity));
        activity.findViewById(R.id.btn_high).performClick();
        activity.findViewById(R.id.btn_export).performClick();
        Robolectric.buildActivity(ClipShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        for (int i = 0; i < 100 && AudioBitRates.configured.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(List.of(320000), AudioBitRates.configured);
    }

    /** Robolectric's codec, noting the bitrate of each audio encoder configured. */
    @Implements(MediaCodec.class)
    public static class AudioBitRates extends ShadowMediaCodec {
        static final List<Object> configured = new CopyOnWriteArrayList<>();

        @Override
        @Implementation(minSdk = 27)
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                @ClassName("android.os.IHwBinder") Object descrambler, int flags) {
            List<String> names = Arrays.asList(keys);
            if (values[names.indexOf(MediaFormat.KEY_MIME)].toString().startsWith("audio/")) {
                configured.add(values[names.indexOf(MediaFormat.KEY_BIT_RATE)]);
            }
            super.native_configure(keys, values, surface, crypto, descrambler, flags);
        }
    }
}
