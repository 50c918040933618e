package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.view.VideoPlayView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Play in the editor: the player's threads decode the clip, the time reaches the editor, Pause
 * holds it there, and play stops at the end of the project.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipVideoPlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The activities the test opened are closed, which stops their players. */
    @After
    public void closeActivities() {
        OpenedActivities.closeAll();
    }

    /** Runs the main looper, with its clock, until the condition holds; false after 10 s. */
    private static boolean runUntil(BooleanSupplier condition) throws Exception {
        // Up to 500 × 20 ms, about 10 s; real sleep lets the player threads run while the looper
        // clock moves on by the same.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }

    @Test
    public void playPauseThenSplitThereAndPlayToTheEnd() throws Exception {
        ClipVideoActivity activity = ClipVideoActivityTest.openEditor(
                ClipVideoActivityTest.record(tmp.getRoot(), "clip.mp4", 30, (byte) 0)).get();
        Field nowTimeField = ClipVideoActivity.class.getDeclaredField("nowTime");
        nowTimeField.setAccessible(true);
        Field projectField = ClipVideoActivity.class.getDeclaredField("videoProject");
        projectField.setAccessible(true);
        VideoPlayView playView = activity.findViewById(R.id.video_play_view);
        View playButton = activity.findViewById(R.id.btn_play_back);

        // The preview starts by itself once the player is prepared; the button pauses and plays.
        assertTrue(runUntil(playView::isPlaying));
        playButton.performClick();
        assertFalse(playView.isPlaying());
        playButton.performClick();
        assertTrue(runUntil(() -> nowTimeOf(activity, nowTimeField) > 1000));
        playButton.performClick();
        assertFalse(playView.isPlaying());
        // Play events posted before the pause may still arrive, so the time is read only once it
        // stops changing.
        long paused = settledNowTime(activity, nowTimeField);
        assertTrue(paused > 1000);
        assertEquals(paused, settledNowTime(activity, nowTimeField));

        VideoProject project = (VideoProject) projectField.get(activity);
        VideoPart part = project.getVideoPart(0);
        activity.findViewById(R.id.btn_edit).performClick();
        ClipVideoActivityTest.operateButton(activity, R.string.split).performClick();
        assertEquals(2, project.getVideoCount());
        // The cut falls on the paused frame: e.g. 1200 ms at 40 ms a frame ends the first part at
        // frame 30, and the second starts at 31.
        assertEquals(Math.round(paused / part.getFrameWaitTime()), part.getEndFrameIndex());
        assertEquals(part.getEndFrameIndex() + 1, project.getVideoPart(1).getStartFrameIndex());

        // Played on, the preview stops at the end and stays stopped.
        playButton.performClick();
        assertTrue(runUntil(() -> nowTimeOf(activity, nowTimeField) > 2000));
        // Play ends by itself at the end of the project, with no click.
        assertTrue(runUntil(() -> !playView.isPlaying()));
        long end = settledNowTime(activity, nowTimeField);
        assertEquals(end, settledNowTime(activity, nowTimeField));
        assertFalse(playView.isPlaying());
        assertEquals(R.mipmap.img_play,
                shadowOf(((ImageView) playButton).getDrawable()).getCreatedFromResId());
    }

    /** A pause (another screen over the editor) and a resume leave the preview playing its part. */
    @Test
    public void previewPlaysOnAfterThePauseAndResume() throws Exception {
        ActivityController<ClipVideoActivity> controller =
                ClipVideoActivityTest.openEditor(ClipVideoReverseTest.recordBrightening(tmp.getRoot()));
        ClipVideoActivity activity = controller.get();
        Field nowTimeField = ClipVideoActivity.class.getDeclaredField("nowTime");
        nowTimeField.setAccessible(true);
        VideoPlayView playView = activity.findViewById(R.id.video_play_view);
        assertTrue(runUntil(playView::isPlaying));

        // The whole covered-and-back round trip; the preview must come back paused.
        controller.pause().stop().restart().start().resume();
        assertFalse(playView.isPlaying());
        long paused = settledNowTime(activity, nowTimeField);
        Field playerField = VideoPlayView.class.getDeclaredField("videoPlayer");
        playerField.setAccessible(true);
        VideoPlayer player = (VideoPlayer) playerField.get(playView);
        // A luma sample at offset 64 × 24 + 32 = 1568, row 24, column 32 of a 64-wide plane; the
        // mask reads the signed byte as 0 to 255.
        int pausedLuma = player.getYuvPlanes()[0][64 * 24 + 32] & 0xff;
        activity.findViewById(R.id.btn_play_back).performClick();
        assertTrue(runUntil(() -> nowTimeOf(activity, nowTimeField) > paused + 1000));
        // The clip brightens by 7 a frame: ten frames on, the preview shows a lighter picture.
        int luma = player.getYuvPlanes()[0][64 * 24 + 32] & 0xff;
        // 40 leaves room below the 70 that ten frames at 7 each would add.
        assertTrue(pausedLuma + " then " + luma, luma > pausedLuma + 40);
    }

    /** The editor's time once the play events already sent have arrived: the same over 300 ms. */
    private static long settledNowTime(ClipVideoActivity activity, Field field) throws Exception {
        long before;
        int i = 0;
        // Two reads 300 ms apart must match; after 50 tries, about 15 s, the last value is
        // returned unsettled.
        do {
            before = field.getLong(activity);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        } while (before != field.getLong(activity) && ++i < 50);
        return field.getLong(activity);
    }

    private static long nowTimeOf(ClipVideoActivity activity, Field field) {
        try {
            return field.getLong(activity);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
