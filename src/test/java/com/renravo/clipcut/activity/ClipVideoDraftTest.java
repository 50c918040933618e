/*
 * Drives the clip editor under Robolectric, saves each edit into the draft folder and reads it
 * back through the home screen to check what a reopened project holds. The static helpers are
 * shared with other tests in the package: open builds and resumes an editor for an intent, project
 * polls the editor's private videoProject field while running the main looper, and
 * waitForDraftWriter blocks until the draft writer has run a callback queued after the edits. The
 * draft folder and ProjectDraftHolder's held draft are static state that outlives a test, so
 * deleteDrafts empties both before each one. A test edits, flushes the writer, then reopens,
 * because home lists only drafts already on disk.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.resources.EffectItemMananger;
import com.renravo.clipcut.utils.AssetAudioCopier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.EditTextDialog;
import mobi.alriro.animtext.SubtitleTextSticker;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FilmScreenFramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/** Edits made in the editor and kept in its draft; runs under the manifest's application like Home. */
@RunWith(RobolectricTestRunner.class)
public class ClipVideoDraftTest {
    /**
     * Holds the recorded clip for one test; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The activities the test opened are closed, which stops their players. */
    @After
    public void closeActivities() {
        OpenedActivities.closeAll();
    }

    /** Home shows the drafts in its folder, which the other tests share; each test starts without any. */
    @Before
    public void clearDrafts() {
        deleteDrafts();
    }

    /**
     * Package-visible and static so other tests can clear the same folder. The application context
     * is set before the draft manager is asked for its folder. A missing folder makes listFiles
     * return null, which is treated as no drafts.
     */
    static void deleteDrafts() {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        File[] drafts = new File(ProjectDraftManager.getInstance().getDraftFolder()).listFiles();
        for (File draft : drafts == null ? new File[0] : drafts) {
            // Each draft is a directory; its files go first because File.delete does not remove a
            // non-empty directory.
            for (File file : draft.listFiles()) {
                file.delete();
            }
            draft.delete();
        }
        // Without this, the next editor could start from the draft an earlier test left held in
        // memory.
        ProjectDraftHolder.SetProjectDraft(null);
    }

    @Test
    public void musicVoiceOverSubtitleFrameAndPhotoComeBackWhenHomeReopensTheDraft() throws Exception {
        // A clip and a photo that the gallery hands on as a content URI.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Builds a 64×48 PNG in memory from an all-zero pixel array; the supplier hands out a
        // fresh stream on every open, so the photo can be read more than once.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(new int[64 * 48], 64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        // The media list is a JSON array: the recorded clip with type 2 and the content URI with
        // type 1, giving two video parts.
        ClipVideoActivity editor = open(new Intent().putExtra(ClipVideoActivity.MEDIA_INFO_KEY,
                "[{\"path\":\"" + record() + "\",\"type\":2},{\"path\":\"" + photo + "\",\"type\":1}]"));
        VideoProject project = project(editor);
        assertEquals(2, project.getVideoCount());

        // Music picked in the bundled list.
        editor.findViewById(R.id.btn_music).performClick();
        // The local button starts the music picker for a result; the picker is not run. The test
        // fills the static musicRes and delivers the AUDIO result by hand, and the later check
        // compares the restored tune's path with this one.
        editor.findViewById(R.id.btn_local).performClick();
        MusicRes music = new MusicRes();
        music.setMusicName("Lucky day");
        music.setMusicNativePath(AssetAudioCopier.copyAssetFile(editor, "music/Lucky_Day.mp3", false));
        music.setStartTime(0);
        // Start 0 ms, end 30000 ms of the track.
        music.setEndTime(30000);
        ClipFindMusicActivity.musicRes = music;
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                ClipFindMusicActivity.AUDIO, null);

        // A voice-over: record, pause, then back, which merges the takes.
        editor.findViewById(R.id.btn_recording).performClick();
        recordATake(editor);
        editor.findViewById(R.id.img_back).performClick();
        // The music is an audio part already; the merged voice-over is the second.
        for (int i = 0; i < 200 && project.getAudioCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        editor.onBackPressed();

        // A subtitle.
        editor.findViewById(R.id.video_bottom_view).findViewById(R.id.btn_text).performClick();
        editor.findViewById(R.id.panel_layout).findViewById(R.id.btn_subtitle).performClick();
        // The subtitle button opens this dialog; Done turns its text into a sticker on the
        // project.
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(mobi.alriro.animtext.R.id.edit_text)).setText("Hi there");
        dialog.findViewById(R.id.btn_done).performClick();

        // A frame from the effects panel.
        editor.findViewById(R.id.btn_effect).performClick();
        EffectItemMananger effects = EffectItemMananger.getInstance(editor);
        int frame = 0;
        // Searches the effect list for the frame resource whose path is film_screen, so the test
        // does not depend on where that frame sits in the list.
        while (!(effects.getRes(frame) instanceof FrameRes && ((FrameRes) effects.getRes(frame)).getFramePath().equals("film_screen"))) {
            frame++;
        }
        RecyclerView list = editor.findViewById(R.id.effect_list);
        list.scrollToPosition(frame);
        View panel = editor.findViewById(R.id.panel_layout);
        // The RecyclerView creates view holders only after measure and layout, so the panel is
        // laid out at 1080×800 after the scroll; without it findViewHolderForAdapterPosition would
        // find no holder.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 800);
        View item = list.findViewHolderForAdapterPosition(frame).itemView;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap that goes through the item's
        // touch handling rather than a click listener.
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1, project.getFrameParts().size());
        // The draft must be on disk before home lists the folder.
        waitForDraftWriter();

        VideoProject restored = reopenFromHome();
        assertEquals(2, restored.getVideoCount());
        assertTrue(restored.getVideoPart(1) instanceof ImageVideoPart);
        assertEquals(photo.toString(), restored.getVideoPart(1).getVideoSource().getDataSource());
        String voice = null;
        String tune = null;
        // A RecorderAudioPart is the voice-over; only a part of exactly AudioPart class counts as
        // the music, and any other subclass is skipped.
        for (int i = 0; i < restored.getAudioCount(); i++) {
            AudioPart part = restored.getAudioPart(i);
            if (part instanceof RecorderAudioPart) {
                voice = part.getAudioSource().getPath();
                // The take is 60 reads of about 11 ms, roughly 660 ms; the bounds of 150 and 1200
                // ms allow for timing on a loaded machine.
                long length = part.getEndTime() - part.getStartTime(); // as long as the take
                assertTrue("voice of " + length + " ms", length > 150 && length < 1200);
            } else if (part.getClass() == AudioPart.class) {
                tune = part.getAudioSource().getPath();
            }
        }
        assertNotNull(voice);
        assertTrue(new File(voice).length() > 44);
        assertEquals(music.getMusicNativePath(), tune);
        assertEquals(1, restored.getStickerCount());
        assertTrue(restored.getStickers().get(0) instanceof SubtitleTextSticker);
        assertEquals("Hi there", ((AnimTextSticker) restored.getStickers().get(0)).getCharSequence().toString());
        assertEquals(1, restored.getFrameParts().size());
        assertTrue(restored.getFrameParts().get(0) instanceof FilmScreenFramePart);
    }

    @Test
    public void theHeldDraftAnswersTheStateAfterAnEdit() throws Exception {
        ClipVideoActivity editor = open(new Intent().putExtra(ClipVideoActivity.MEDIA_INFO_KEY,
                "[{\"path\":\"" + record() + "\",\"type\":2}]"));
        project(editor);
        waitForDraftWriter();
        // The same held draft object is checked again after the edit, so its now-memento must
        // follow the edits in place.
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        assertTrue(draft.getNowMemento().getVideoStickerMementos().isEmpty());

        editor.findViewById(R.id.video_bottom_view).findViewById(R.id.btn_text).performClick();
        editor.findViewById(R.id.panel_layout).findViewById(R.id.btn_text).performClick();
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(mobi.alriro.animtext.R.id.edit_text)).setText("Hello");
        dialog.findViewById(R.id.btn_done).performClick();
        waitForDraftWriter();

        assertEquals(1, draft.getNowMemento().getVideoStickerMementos().size());
    }

    @Test
    public void aRecordingWhosePanelClosedBeforeItsMergeAddsNoPart() throws Exception {
        ClipVideoActivity editor = open(new Intent().putExtra(ClipVideoActivity.MEDIA_INFO_KEY,
                "[{\"path\":\"" + record() + "\",\"type\":2}]"));
        VideoProject project = project(editor);
        editor.findViewById(R.id.btn_music).performClick();
        editor.findViewById(R.id.btn_recording).performClick();
        recordATake(editor);
        editor.findViewById(R.id.img_back).performClick();
        editor.findViewById(R.id.btn_done).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, project.getAudioCount());
    }

    /**
     * Taps record, lets the microphone give 60 KB (0.7 s) at its own pace (1 KB in 11.6 ms) while
     * the preview plays on, and taps again, which pauses.
     */
    private static void recordATake(ClipVideoActivity editor) throws InterruptedException {
        // Sixty reads of up to 1024 bytes give 61440 bytes; each read first sleeps 11 ms, and once
        // the counter runs out every read returns 0 bytes.
        AtomicInteger chunks = new AtomicInteger(60);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(11);
                } catch (InterruptedException e) {
                    // An interrupted read reports no data, so the recorder thread can stop while
                    // it waits.
                    return 0;
                }
                return chunks.getAndDecrement() > 0 ? Math.min(size, 1024) : 0;
            }
        });
        editor.findViewById(R.id.img_recorder).performClick();
        // The main looper and its clock move 10 ms a round so the preview and UI timers keep
        // running while the recorder thread reads.
        while (chunks.get() > 0) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        editor.findViewById(R.id.img_recorder).performClick();
    }

    /** Home's first draft tile opens the editor on the draft read back from its folder. */
    static VideoProject reopenFromHome() throws Exception {
        // Home adds its draft tiles later, so this waits up to 50 rounds of 20 ms for the first
        // one. The editor intent the edit button starts is captured and opened through open, and
        // project waits for the restored project.
        ClipHomeActivity home = OpenedActivities.build(ClipHomeActivity.class).setup().get();
        ViewGroup strip = home.findViewById(R.id.home_draft_container);
        for (int i = 0; i < 50 && strip.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        strip.getChildAt(0).findViewById(R.id.btn_draft_edit).performClick();
        return project(open(shadowOf(home).getNextStartedActivity()));
    }

    static ClipVideoActivity open(Intent intent) {
        // Sets the component, so callers may pass an intent built without one, as the media
        // intents here are.
        intent.setClass(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        return OpenedActivities.build(ClipVideoActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the editor has built its project off the main thread. */
    static VideoProject project(ClipVideoActivity editor) throws Exception {
        // Reads the private field by reflection. The loop ends when it is set, when the editor is
        // finishing, or after 200 rounds of 20 ms, so the result can be null.
        Field field = ClipVideoActivity.class.getDeclaredField("videoProject");
        field.setAccessible(true);
        for (int i = 0; i < 200 && field.get(editor) == null && !editor.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (VideoProject) field.get(editor);
    }

    static void waitForDraftWriter() throws Exception {
        CountDownLatch written = new CountDownLatch(1);
        // A null memento with a callback: the latch opens once the writer reaches this request,
        // and the test fails if that takes over 10 s.
        ProjectDraftHolder.SaveMementosToDraft(null, written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
    }

    /** A clip of 60 frames at 10 fps. */
    private String record() throws Exception {
        // 60 frames at 10 fps make a 6 s clip, recorded with the fill byte 0.
        return ClipVideoActivityTest.record(tmp.getRoot(), "clip.mp4", 60, (byte) 0);
    }
}
