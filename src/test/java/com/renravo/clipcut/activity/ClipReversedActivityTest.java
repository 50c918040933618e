/*
 * Drives the reverse screen as a user would, on a clip that ClipSpeedActivityTest.openFromHome
 * records and opens, then checks the exported file and the project state. Each test waits for the
 * project with waitForProject and acts through clicks. For an export, it confirms the dialog and
 * runs the share screen through ClipSpeedActivityTest.export before reading the saved file back
 * with the player library's grabbers. chooseTone answers the music screen by setting a static
 * MusicRes and delivering a result. The temporary folder holds each test's recorded clip and tone.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.mivimex.onlinemusic.DownloadMusicFragment;
import com.mivimex.onlinemusic.FindOnlineMusicActivity;

import java.io.File;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ClipReversedActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The activities the test opened are closed, which stops their players. */
    @After
    public void closeActivities() {
        OpenedActivities.closeAll();
    }

    @Test
    public void reverseThenOriginalExportWritesTheClipBackwardsThenForwards() throws Exception {
        ClipReversedActivity activity = ClipSpeedActivityTest.openFromHome(tmp.getRoot(), R.id.btn_home_reverse, ClipReversedActivity.class);
        VideoProject project = ClipSpeedActivityTest.waitForProject(activity);
        activity.findViewById(R.id.btn_reversed_original).performClick();
        activity.findViewById(R.id.btn_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        // The share screen is the one the export click started; export returns only once it shows
        // the file saved, so the grabbers below read a finished file.
        ClipSpeedActivityTest.export(activity, shadowOf(activity).getNextStartedActivity());

        VideoGrabber video = new VideoGrabber(project.getSaveVideoPath());
        video.start();
        // frames is the part's length in frames; the export holds the reversed copy and then the
        // forward copy, so twice as many frames are read and the length doubles.
        int frames = project.getVideoPart(0).getFrameLength();
        assertEquals(2 * project.getVideoPart(0).getLengthInTime(), video.getLengthInTime(), 0);
        // The clip brightens frame by frame: read back it darkens, then brightens again.
        int[] luma = ClipSpeedActivityTest.centreLumas(video, 2 * frames);
        video.release();
        // Frame i is compared with frame i - 1: while i < frames it must not be brighter, and from
        // i == frames on it must not be darker; equality is allowed, so equal neighbouring frames
        // pass.
        for (int i = 1; i < 2 * frames; i++) {
            assertTrue("frame " + i, i < frames ? luma[i] <= luma[i - 1] : luma[i] >= luma[i - 1]);
        }
        // The ends check the shape: bright at the start, dark at frame frames - 1, the last
        // reversed frame, and bright again at the end.
        assertTrue(luma[0] > 150 && luma[frames - 1] < 30 && luma[2 * frames - 1] > 150);
    }

    /** Music chosen, then the clip's own sound switched back on: another order keeps it, without the music. */
    @Test
    public void originalAudioAfterChosenMusicStaysWhenTheOrderChanges() throws Exception {
        ClipReversedActivity activity = ClipSpeedActivityTest.openFromHome(tmp.getRoot(), R.id.btn_home_reverse, ClipReversedActivity.class);
        VideoProject project = ClipSpeedActivityTest.waitForProject(activity);
        chooseTone(activity);
        assertEquals(1, project.getMusicParts().size());

        activity.findViewById(R.id.original_audio_ll).performClick();
        activity.findViewById(R.id.btn_reversed_original).performClick();
        assertEquals(0, project.getMusicParts().size());
        assertEquals(VideoReverse.AudioMode.REVERSE, project.getReverseDirection());
        assertEquals("", ((TextView) activity.findViewById(R.id.reverse_txt)).getText().toString());
    }

    /** Add music: the music screen hands back the tone that openFromHome wrote. */
    private void chooseTone(ClipReversedActivity activity) {
        activity.findViewById(R.id.btn_add_music).performClick();
        // The add-music click starts the music screen for a result; its request intent is kept so
        // the result can be delivered against it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        MusicRes music = new MusicRes();
        music.setMusicName("Tone");
        music.setMusicNativePath(new File(tmp.getRoot(), "tone.wav").getPath());
        music.setStartTime(0);
        music.setEndTime(3000);
        // The choice travels in this static field, so the result below carries only an empty
        // Intent.
        FindOnlineMusicActivity.musicRes = music;
        // The lifecycle follows a return from another screen: paused and stopped while the music
        // screen is up, restarted, given the result, then resumed.
        OpenedActivities.of(activity).pause().stop().restart();
        shadowOf(activity).receiveResult(pick, DownloadMusicFragment.AUDIO, new Intent());
        OpenedActivities.of(activity).resume();
    }

    @Test
    public void chosenMusicIsExportedAtItsOwnSampleRate() throws Exception {
        ClipReversedActivity activity = ClipSpeedActivityTest.openFromHome(tmp.getRoot(), R.id.btn_home_reverse, ClipReversedActivity.class);
        VideoProject project = ClipSpeedActivityTest.waitForProject(activity);
        chooseTone(activity);
        activity.findViewById(R.id.btn_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        ClipSpeedActivityTest.export(activity, shadowOf(activity).getNextStartedActivity());

        AudioGrabber audio = new AudioGrabber(project.getSaveVideoPath());
        audio.startGrabbing();
        // 44100 is the rate in the tone's WAV header written by openFromHome, so the exported
        // audio kept the music's own rate.
        assertEquals(44100, audio.getSampleRate());
        audio.release();
    }
}
