/*
 * Holds the helpers shared by the tool-screen tests, plus a speed-screen test built on them.
 * openFromHome writes a 3 s tone, records a short test clip with it, registers the clip with a
 * media-store provider, and opens the tool through Home and the gallery. After that,
 * waitForProject polls the screen until its preview plays, export runs the share screen until the
 * file is saved, and centreLumas samples the saved frames. They must run in that order: the
 * project exists only after openFromHome, and the saved file only after export. The activities are
 * built through OpenedActivities, which the @After step closes.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.view.VideoPlayView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ClipSpeedActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The activities the test opened are closed, which stops their players. */
    @After
    public void closeActivities() {
        OpenedActivities.closeAll();
    }

    /**
     * Records a 30-frame, 10 fps clip, frame i of grey level 8 * i, with 3 s of a 440 Hz tone, into the
     * media store, then, as a user: Home > the tool's entry > the gallery > the clip, which opens the
     * tool on it.
     */
    static <T extends Activity> T openFromHome(File dir, int entry, Class<T> tool) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both static contexts are set to the test application before the grabbers, recorder and
        // screens run.
        AppContextHolder.appContext = app;
        ClippingApplication.context = app;
        // The buffer is a 44-byte WAV header plus 3 s of 16-bit mono samples: 44100 samples a
        // second at 2 bytes each is 88200 bytes a second, so 264600 data bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + 3 * 88200).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: RIFF size of 36 plus the data size, a 16-byte fmt chunk, PCM
        // format 1, one channel, 44100 Hz, 88200 bytes a second, 2-byte blocks, 16 bits, then the
        // data size, all little-endian as WAV requires.
        wav.put("RIFF".getBytes()).putInt(36 + 3 * 88200).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(3 * 88200);
        for (int k = 0; k < 3 * 44100; k++) {
            // A 440 Hz sine at amplitude 8000, well inside the 16-bit range of plus or minus
            // 32767.
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * k / 44100)));
        }
        File tone = new File(dir, "tone.wav");
        Files.write(tone.toPath(), wav.array());
        AudioGrabber audio = new AudioGrabber(tone.getPath());
        audio.startGrabbing();
        String clip = new File(dir, "clip.v1.mp4").getPath();
        // The clip is 64 by 48 pixels at 10 frames a second, with a bitrate of 64 * 48 * 8 =
        // 24576, and takes its sound from the tone's grabber.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(clip, 64, 48);
        recorder.setAudioGrabber(audio);
        recorder.setFrameRate(10);
        recorder.setVideoBitrate(64 * 48 * 8);
        recorder.start();
        // Two bytes a pixel, each holding one RGB 565 value.
        byte[] frame = new byte[64 * 48 * 2];
        for (int i = 0; i < 30; i++) {
            // Packs i into red (5 bits), 2 * i into green (6 bits) and i into blue (5 bits), a
            // grey whose 8-bit level is about 8 * i; for i = 1 that is 2048 + 64 + 1 = 2113, and
            // since i stays at most 29 no channel overflows.
            short grey = (short) (i << 11 | 2 * i << 5 | i);
            for (int k = 0; k < frame.length; k += 2) {
                // Low byte first, so each pixel is stored little-endian.
                frame[k] = (byte) grey;
                frame[k + 1] = (byte) (grey >> 8);
            }
            // The frame index is passed as the timestamp.
            recorder.recordImageTimestamp(frame, i);
        }
        // Audio is recorded until the grabber's FIFO flag reads 3 or -1; flag starts at 0, so at
        // least one pass runs.
        for (int flag = 0; flag != 3 && flag != -1; flag = audio.getReadSampleFifoFlag()) {
            recorder.recordAudioFromGrabber();
        }
        recorder.stop();
        audio.release();
        // The provider is registered under the media store's authority, so the insert below and
        // the gallery's queries go to it.
        Robolectric.setupContentProvider(ClipMixGalleryActivityTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put("_data", clip);
        values.put("mime_type", "video/mp4");
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        ClipHomeActivity home = OpenedActivities.build(ClipHomeActivity.class).setup().get();
        home.findViewById(entry).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        ClipMixGalleryActivity gallery = OpenedActivities.build(ClipMixGalleryActivity.class, pick).setup().get();
        RecyclerView videos = gallery.findViewById(R.id.recycler_view);
        // Polls at most 100 rounds of 20 ms until the gallery's list has a view at adapter
        // position 1, the item clicked next; each round sleeps, letting other threads run, and
        // advances the main looper.
        for (int i = 0; i < 100 && videos.findViewHolderForAdapterPosition(1) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        videos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.studio_media_layout).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        // The click must open the requested tool, so a wrong entry fails here rather than later.
        assertEquals(tool.getName(), open.getComponent().getClassName());
        return OpenedActivities.build(tool, open).setup().get();
    }

    /**
     * Runs the main looper until the screen's loader thread has built the project, the player took
     * it and its preview plays, as the user sees it.
     */
    static VideoProject waitForProject(Activity activity) throws Exception {
        // The screen's private videoProject field is read by reflection, since the test needs the
        // project the screen itself built.
        java.lang.reflect.Field field = activity.getClass().getDeclaredField("videoProject");
        field.setAccessible(true);
        VideoPlayView preview = activity.findViewById(R.id.video_play_view);
        // At most 500 rounds of 20 ms, about 10 s of sleep, before the AssertionError below.
        for (int i = 0; i < 500; i++) {
            VideoProject project = (VideoProject) field.get(activity);
            if (project != null && project.getBackgroundRes() != null && preview.isPlaying()) {
                return project;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the preview plays 100 ms after it is prepared
        }
        throw new AssertionError("the preview did not play");
    }

    /** The luma at the centre of each of the video's next frames. */
    static int[] centreLumas(VideoGrabber video, int frames) {
        int stride = video.getLineSizeWidth(), h = video.getImageHeight();
        // Planes are sized for 4:2:0 YUV: luma takes stride * h bytes, and each chroma plane a
        // quarter of that.
        byte[][] p = {new byte[stride * h], new byte[stride * h / 4], new byte[stride * h / 4]};
        int[] luma = new int[frames];
        // Each readFrameYuv call fills the planes with the next frame, so frames are sampled in
        // order from wherever the grabber stands.
        for (int i = 0; i < frames; i++) {
            video.readFrameYuv(p);
            // The centre sample is row h / 2 at column stride / 2; with a stride of 64 and a
            // height of 48 that is 24 * 64 + 32 = 1568, and the mask turns the signed byte into 0
            // to 255.
            luma[i] = p[0][h / 2 * stride + stride / 2] & 0xff;
        }
        return luma;
    }

    /**
     * Runs the share screen that an export from the opener started until it shows the saved file
     * as done; as on Android, the opener is paused before the share screen starts and stopped after.
     */
    static void export(Activity opener, Intent intent) throws Exception {
        // Fails at once if the export did not start the share screen.
        assertEquals(ClipShareActivity.class.getName(), intent.getComponent().getClassName());
        ClippingApplication.context = RuntimeEnvironment.getApplication(); // as ClippingApplication sets it
        OpenedActivities.of(opener).pause();
        ClipShareActivity share = OpenedActivities.build(ClipShareActivity.class, intent).setup().get();
        OpenedActivities.of(opener).stop();
        View play = share.findViewById(R.id.video_save_done_play);
        // Polls up to 1200 rounds of 50 ms, about a minute of sleep, until the done-play button
        // shows; the assertion that follows reports a timeout.
        for (int i = 0; i < 1200 && play.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_content_layout).getVisibility());
        // The done text must end with the project's save path, which ties the screen to the file
        // the test then reads.
        assertTrue(((TextView) share.findViewById(R.id.txt_save_done)).getText().toString()
                .endsWith(ClipShareActivity.videoProject.getSaveVideoPath()));
    }

    @Test
    public void chosenSpeedRescalesThePartAndItsExportIsHalfAsLong() throws Exception {
        ClipSpeedActivity activity = openFromHome(tmp.getRoot(), R.id.btn_home_speed, ClipSpeedActivity.class);
        VideoProject project = waitForProject(activity);
        assertNotNull(project);
        VideoPart part = project.getVideoPart(0);
        assertEquals(new File(tmp.getRoot(), "clip.v1.mp4").getPath(), part.getVideoSource().getDataSource());
        double length = part.getLengthInTime();
        assertEquals(2300, length, 1); // 23 frames of 100 ms: the source's count, less two
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        TextView rate = activity.findViewById(R.id.play_rate_txt);

        // Progress 10 gives half speed, shown as 1/2.0X, and doubles the part's length; progress
        // 30 gives 2.0X and halves it. The stop-tracking callback is called by hand because
        // setProgress alone ends no touch.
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
        // The intent carries the speed coding type, and the project reaches the share screen
        // through its static videoProject field as the same object.
        assertEquals(ClipShareActivity.CODING_TYPE_SPEED,
                export.getIntExtra(ClipShareActivity.CODING_TYPE_KEY, 0));
        assertSame(project, ClipShareActivity.videoProject);
        // The speed screen finishes itself once the export has started.
        assertTrue(activity.isFinishing());

        export(activity, export);
        VideoGrabber video = new VideoGrabber(project.getSaveVideoPath());
        video.start();
        // The saved length may differ from the halved part by up to one frame, 1000 / frame rate
        // ms.
        assertEquals(length / 2, video.getLengthInTime(), 1000.0 / project.getFrameRate());
        // The clip's picture, twice as fast: it brightens from the first frame to the last.
        int frames = Math.round(video.getLengthInTime() * part.getFrameRate() / 1000f);
        int[] luma = centreLumas(video, frames);
        video.release();
        // The first frame is dark and the last at least 100 levels brighter, so the picture runs
        // forwards.
        assertTrue(luma[0] < 40 && luma[frames - 1] > luma[0] + 100);
        AudioGrabber audio = new AudioGrabber(project.getSaveVideoPath()); // the tone at the new speed too
        audio.startGrabbing();
        // The audio must also be about half as long, within 50 ms.
        assertEquals(length / 2, audio.getLengthInTime(), 50);
        audio.release();
    }
}
