/*
 * Checks the editor's Reverse action end to end under Robolectric. A clip whose frames grow
 * steadily brighter is recorded and the editor is opened on it. Edit, Reverse and the dialog's
 * Start are tapped, and the test polls until the project's first part points to a new source. That
 * file is decoded, and its brightness must fall from frame to frame. A second test points the
 * static save folder at a path below a plain file, waits for the failure toast, and restores the
 * folder afterwards.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.io.File;
import java.lang.reflect.Field;

import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under the plain android.app.Application, so each test sets the player library's static
 * context itself before recording or opening anything.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipVideoReverseTest {
    /**
     * Holds the recorded clip; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The activities the test opened are closed, which stops their players. */
    @After
    public void closeActivities() {
        OpenedActivities.closeAll();
    }

    /** Reverse in the clip panel: the clip is replaced by one that plays its frames last first. */
    @Test
    public void reverseReplacesTheClipWithItsFramesLastFirst() throws Exception {
        // The player library reads its context from this static field, so it is set before the
        // recorder and the editor use it.
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        String clip = recordBrightening(tmp.getRoot());
        VideoProject project = startReverse(clip);
        // Polls for up to 1500 rounds until part 0's data source stops being the original path.
        // Each round sleeps 20 ms so the reverse can progress off the main thread, then advances
        // the paused main looper by 20 ms so anything it posted back runs.
        for (int i = 0; i < 1500 && clip.equals(project.getVideoPart(0).getVideoSource().getDataSource()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }

        String reversed = project.getVideoPart(0).getVideoSource().getDataSource();
        // If the polling timed out, the path is unchanged and this fails.
        assertNotEquals(clip, reversed);
        VideoGrabber video = new VideoGrabber(reversed);
        video.start();
        // The row stride of the decoded picture, which may exceed the 64 px width, so each plane
        // buffer is sized by the stride: 48 rows of luma and, for half-width half-height chroma,
        // stride × 12 bytes per chroma plane.
        int width = video.getLineSizeWidth();
        byte[][] planes = {new byte[width * 48], new byte[width * 12], new byte[width * 12]};
        // The codec is lossy, so greys four frames apart are compared.
        int last = 256;
        for (int i = 0; i < 16; i++) {
            video.readFrameYuv(planes);
            // Samples row 24, column 32, the centre of the 64 × 48 frame; & 0xff reads the signed
            // byte as 0 to 255.
            int luma = planes[0][width * 24 + 32] & 0xff;
            // Frames 0, 4, 8 and 12 are checked. Source greys step 7 per frame, so samples four
            // frames apart differ by about 28 levels. Reversed, the first frame is the brightest,
            // so each checked sample must be below the one before it.
            if (i % 4 == 0) {
                assertTrue("frame " + i + ": " + luma + " after " + last, luma < last);
                last = luma;
            }
        }
        video.release();
    }

    /** The save folder cannot be made (a file took its parent's name): the user is told the reverse failed. */
    @Test
    public void reverseIntoAFolderThatCannotBeMadeSaysItFailed() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        String saveFolder = AppContextHolder.filePath;
        // newFile creates an empty regular file named Movies, so a Reversed folder beneath it
        // cannot be created.
        AppContextHolder.filePath = tmp.newFile("Movies").getPath() + "/Reversed"; // the folder chosen in the settings
        try {
            startReverse(recordBrightening(tmp.getRoot()));
            // Waits up to 500 rounds of 20 ms, advancing the main looper each round, until any
            // toast has been shown.
            for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reverse_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so that later tests in the same JVM see the original static
            // folder even when the assertion fails.
            AppContextHolder.filePath = saveFolder;
        }
    }

    /** Opens the clip in the editor and taps Edit, Reverse and the dialog's Start; returns the editor's project. */
    private static VideoProject startReverse(String clip) throws Exception {
        // Built through OpenedActivities so the @After step closes it. The media extra is a JSON
        // array with one entry carrying the clip's path and type 2, and setup() runs the activity
        // up to resumed.
        ClipVideoActivity editor = OpenedActivities.build(ClipVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class)
                        .putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + clip + "\",\"type\":2}]"))
                .setup().get();
        // videoProject is private and stays null until the editor has loaded the clip, so it is
        // read by reflection and polled for up to 200 rounds, idling the main looper between them.
        Field field = ClipVideoActivity.class.getDeclaredField("videoProject");
        field.setAccessible(true);
        for (int i = 0; i < 200 && field.get(editor) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        VideoProject project = (VideoProject) field.get(editor);

        // Edit fills the panel's button row. Every button whose text_view label equals the Reverse
        // string is clicked, and children without a text_view are skipped.
        editor.findViewById(R.id.btn_edit).performClick();
        ViewGroup buttons = editor.findViewById(R.id.panel_layout).findViewById(com.mivimex.onlinemusic.R.id.buttons_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView text = buttons.getChildAt(i).findViewById(R.id.text_view);
            if (text != null && editor.getString(R.string.reverse).contentEquals(text.getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        // The latest dialog is the one Reverse opened; Start begins the reverse. The project
        // returned was captured beforehand, so the caller can watch its part 0 change source.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        return project;
    }

    /** Records 30 frames at 10 fps, frame i a flat grey of level 20 + 7 i. */
    static String recordBrightening(File dir) throws Exception {
        String clip = new File(dir, "clip.mp4").getPath();
        // A 64 × 48 picture at 10 frames a second, with a bitrate of 64 × 48 × 8 = 24576 bits a
        // second.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(clip, 64, 48);
        recorder.setFrameRate(10);
        recorder.setVideoBitrate(64 * 48 * 8);
        recorder.start();
        for (int i = 0; i < 30; i++) {
            int grey = 20 + 7 * i;
            // Two bytes a pixel in RGB565 order, low byte first, so a frame is 64 × 48 × 2 = 6144
            // bytes.
            byte[] frame = new byte[64 * 48 * 2];
            for (int p = 0; p < frame.length; p += 2) {
                // Packs the grey into 5 bits of red, 6 of green and 5 of blue. For grey 20 this
                // gives 2 << 11 | 5 << 5 | 2 = 0x10A2, stored as 0xA2 then 0x10. Greys run from 20
                // up to 20 + 7 × 29 = 223, within 8 bits.
                int pixel = (grey >> 3) << 11 | (grey >> 2) << 5 | grey >> 3;
                frame[p] = (byte) pixel;
                frame[p + 1] = (byte) (pixel >> 8);
            }
            // Each frame's index is passed as its timestamp.
            recorder.recordImageTimestamp(frame, i);
        }
        // Stopping finishes the file before its path is handed to the caller.
        recorder.stop();
        return clip;
    }
}
