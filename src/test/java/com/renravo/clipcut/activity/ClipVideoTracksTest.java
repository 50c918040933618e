/*
 * Exercises the editor's multi-track timeline and the audio part panel under the manifest's
 * application. Each test records a clip, opens the editor and adds text, bundled music or a sound
 * effect through the real panels and the music picker screen. It then drives the timeline and the
 * panel's strip with synthesized single-pointer touches placed from the tracks' own coordinates.
 * Private state, namely the editor's project and play time and the timeline's track list, is read
 * by reflection. Most tests end by waiting for the draft writer and comparing the latest
 * ProjectMemento with the edited parts. The static helpers take only views and parts, so other
 * tests in the package can call them.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.tracks.EditMultipleTracksView;
import com.renravo.clipcut.widgets.AudioPartEditView;
import com.renravo.clipcut.widgets.MusicTimeControllerTabStrip;
import com.renravo.clipcut.widgets.TextMenuView;
import com.renravo.clipcut.widgets.adapters.AudioEffectsFragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.EditTextDialog;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.MultipleTracksView;
import mobi.alriro.videotracks.ThumbnailLoader;
import mobi.alriro.videotracks.clips.AudioEffectTrackView;
import mobi.alriro.videotracks.clips.MusicTrackView;
import mobi.alriro.videotracks.clips.TextTrackView;
import mobi.alriro.videotracks.clips.TrackItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import androidx.fragment.app.Fragment;

/** The editor's timeline and the audio parts edited on it; runs under the manifest's application. */
@RunWith(RobolectricTestRunner.class)
public class ClipVideoTracksTest {
    /**
     * Holds the recorded clips; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The activities the test opened are closed, which stops their players. */
    @After
    public void closeActivities() {
        OpenedActivities.closeAll();
    }

    /** Opens the editor on a recorded 6 s clip and waits for its project. */
    private ClipVideoActivity openEditor() throws Exception {
        // The player library reads this static context when recording and loading.
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        String clip = ClipVideoActivityTest.record(tmp.getRoot(), "clip.mp4", 60, (byte) 0);
        // Clears the static draft so only mementos written during this test are read back.
        ProjectDraftHolder.SetProjectDraft(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class)
                .putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + clip + "\",\"type\":2}]");
        ClipVideoActivity editor = OpenedActivities.build(ClipVideoActivity.class, intent).setup().get();
        // Polls up to 200 rounds of 20 ms, idling the main looper, until the editor has set its
        // private project.
        for (int i = 0; i < 200 && project(editor) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return editor;
    }

    /**
     * Returns the editor's private project field as it is now, null until loading ends.
     */
    static VideoProject project(ClipVideoActivity editor) throws Exception {
        Field field = ClipVideoActivity.class.getDeclaredField("videoProject");
        field.setAccessible(true);
        return (VideoProject) field.get(editor);
    }

    /** Music > Local: the first bundled track is used, and its screen's result comes back. */
    static void addBundledMusic(ClipVideoActivity editor) {
        // Music opens the music panel; its Local button starts the picker screen for a result,
        // which Robolectric records instead of launching.
        editor.findViewById(R.id.btn_music).performClick();
        editor.findViewById(R.id.panel_layout).findViewById(R.id.btn_local).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The picker is built from the recorded intent so it receives the same extras the editor
        // sent.
        ClipFindMusicActivity music = OpenedActivities.build(ClipFindMusicActivity.class, started.intent).setup().get();
        // The picker's first fragment holds the list of bundled tracks; its first row is tapped to
        // select that track.
        RecyclerView list = music.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        list.getChildAt(0).findViewById(R.id.item_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is measured and laid out at 1080 × 1920 px after the tap, so the first row's
        // Use button is clicked on a laid-out row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.music_use).performClick();
        music.findViewById(R.id.btn_share).performClick();
        // Hands the picker's result code and data back to the editor under the original request,
        // as the framework would when the picker finishes; idling then runs what the editor posted
        // in response.
        shadowOf(editor).receiveResult(started.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static List<TrackItem> tracks(MultipleTracksView view) throws Exception {
        // Reads the timeline's private track list by reflection; the list returned is the field's
        // own object, not a snapshot.
        Field field = MultipleTracksView.class.getDeclaredField("tracks");
        field.setAccessible(true);
        return (List<TrackItem>) field.get(view);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now, with no modifier
        // keys; it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the track in the middle of its row. */
    static void tap(View view, TrackItem track) {
        // Aims at the middle of the track's visible span: the left edge is clamped to 0 and the
        // right edge to the view's width. For example, left -100, right 500 and width 1080 give x
        // = (0 + 500) / 2 = 250.
        float x = (Math.max(track.getLeft(), 0) + Math.min(track.getRight(), view.getWidth())) / 2;
        float y = track.getTop() + track.getTrackHeight() / 2;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void waitForDraftWriter() throws Exception {
        // Queues a save with no mementos whose callback counts the latch down, and fails unless
        // that callback runs within 10 s; the draft is read after it.
        CountDownLatch written = new CountDownLatch(1);
        ProjectDraftHolder.SaveMementosToDraft(null, written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void textAndMusicGetRowsAndDraggingTheTextsEndShortensIt() throws Exception {
        ClipVideoActivity editor = openEditor();
        VideoProject project = project(editor);
        editor.findViewById(R.id.btn_text).performClick();
        TextMenuView menu = (TextMenuView) ((ViewGroup) editor.findViewById(R.id.panel_layout)).getChildAt(0);
        menu.findViewById(R.id.btn_text).performClick();
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(mobi.alriro.animtext.R.id.edit_text)).setText("Hello");
        dialog.findViewById(R.id.btn_done).performClick();
        AnimTextSticker text = (AnimTextSticker) project.getStickers().get(0);
        // A new text lasts 3000 ms by default, the starting point of the drag below.
        assertEquals(3000, text.getEndTime());
        addBundledMusic(editor);

        EditMultipleTracksView timeline = editor.findViewById(R.id.multiple_tracks_view);
        assertEquals(View.VISIBLE, timeline.getVisibility());
        TrackItem textRow = null;
        TrackItem musicRow = null;
        // Keeps the last text row and the last music row found in the timeline's list.
        for (TrackItem track : tracks(timeline)) {
            if (track instanceof TextTrackView) {
                textRow = track;
            } else if (track instanceof MusicTrackView) {
                musicRow = track;
            }
        }
        assertNotNull(textRow);
        assertNotNull(musicRow);
        assertEquals(text, textRow.getPart());
        // The two rows must sit more than 1 px apart vertically.
        assertNotEquals(textRow.getTop(), musicRow.getTop(), 1);

        // Selected, then its right handle dragged one second (40 dp) to the left.
        tap(timeline, textRow);
        // Grabs 6 dp to the right of the text row's right edge, at the row's vertical middle.
        float x = textRow.getRight() + DisplayUtil.dip2px(editor, 6);
        float y = textRow.getTop() + textRow.getTrackHeight() / 2;
        touch(timeline, MotionEvent.ACTION_DOWN, x, y);
        // Two moves of 20 dp make the 40 dp drag, which shortens the 3000 ms text to about 2000
        // ms; the check allows 50 ms.
        touch(timeline, MotionEvent.ACTION_MOVE, x - DisplayUtil.dip2px(editor, 20), y);
        touch(timeline, MotionEvent.ACTION_MOVE, x - DisplayUtil.dip2px(editor, 40), y);
        touch(timeline, MotionEvent.ACTION_UP, x - DisplayUtil.dip2px(editor, 40), y);
        assertEquals(2000, text.getEndTime(), 50);

        waitForDraftWriter();
        // The sticker memento written to the draft must carry the shortened end time.
        assertEquals(text.getEndTime(), ProjectDraftHolder.GetProjectDraft().getNowMemento()
                .getVideoStickerMementos().get(0).getEndTime());
    }

    /**
     * Matches by identity, not equals, and throws an AssertionError when no track shows the part.
     */
    static TrackItem trackOf(MultipleTracksView view, Object part) throws Exception {
        for (TrackItem track : tracks(view)) {
            if (track.getPart() == part) {
                return track;
            }
        }
        throw new AssertionError("no track for " + part);
    }

    /** The open audio part panel. */
    static AudioPartEditView audioPartEdit(ClipVideoActivity editor) {
        // Returns the first AudioPartEditView among the panel's children, or fails.
        ViewGroup panel = editor.findViewById(R.id.panel_layout);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof AudioPartEditView) {
                return (AudioPartEditView) panel.getChildAt(i);
            }
        }
        throw new AssertionError("no audio part panel");
    }

    /**
     * Searches the button row under root for the child whose text_view label equals the given
     * string resource, and fails when none matches.
     */
    static View operateButton(View root, int label) {
        ViewGroup buttons = root.findViewById(com.mivimex.onlinemusic.R.id.buttons_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView text = buttons.getChildAt(i).findViewById(R.id.text_view);
            if (root.getContext().getString(label).contentEquals(text.getText())) {
                return buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + root.getContext().getString(label));
    }

    @Test
    public void selectedBundledTrackKeepsItsVolumeInBothPartsOfASplit() throws Exception {
        ClipVideoActivity editor = openEditor();
        VideoProject project = project(editor);
        addBundledMusic(editor);
        assertEquals(1, project.getAudioCount());
        AudioPart music = project.getAudioPart(0);
        EditMultipleTracksView timeline = editor.findViewById(R.id.multiple_tracks_view);
        // Tapping the music's row selects the part and opens the audio part panel.
        tap(timeline, trackOf(timeline, music));

        AudioPartEditView edit = audioPartEdit(editor);
        // Volume is pressed, the seek bar is set to 50, and Volume is pressed again; the part must
        // then report 0.5.
        operateButton(edit, R.string.volume).performClick();
        ((SeekBar) edit.findViewById(R.id.seek_bar)).setProgress(50);
        operateButton(edit, R.string.volume).performClick();
        assertEquals(0.5f, music.getAudioVolume(), 0.001f);

        // The timeline scrolled two seconds (80 dp) on, and the part split there.
        float x = timeline.getWidth() / 2f;
        // The drag starts 2 px above the timeline's bottom edge, at its horizontal centre.
        float y = timeline.getHeight() - 2;
        touch(timeline, MotionEvent.ACTION_DOWN, x, y);
        Field nowTime = ClipVideoActivity.class.getDeclaredField("nowTime");
        nowTime.setAccessible(true);
        // The play time is read after the touch down and before the moves, so the 80 dp drag
        // should move it 2000 ms from this value.
        long from = nowTime.getLong(editor);
        touch(timeline, MotionEvent.ACTION_MOVE, x - DisplayUtil.dip2px(editor, 40), y);
        touch(timeline, MotionEvent.ACTION_MOVE, x - DisplayUtil.dip2px(editor, 80), y);
        touch(timeline, MotionEvent.ACTION_UP, x - DisplayUtil.dip2px(editor, 80), y);
        operateButton(edit, R.string.split).performClick();
        assertEquals(2, project.getAudioCount());
        assertEquals(from + 2000, music.getEndTime(), 50);
        // The split leaves the first part ending at the play position and starts the second 1 ms
        // later; for example, from = 0 gives an end of 2000 and a start of 2001.
        assertEquals(music.getEndTime() + 1, project.getAudioPart(1).getStartTime());

        waitForDraftWriter();
        List<AudioPartMemento> kept = ProjectDraftHolder.GetProjectDraft().getNowMemento().getAudioPartMementos();
        assertEquals(2, kept.size());
        // Both halves must keep the 0.5 volume set before the split.
        for (AudioPartMemento memento : kept) {
            assertEquals(0.5f, memento.getAudioVolume(), 0.001f);
        }
    }

    @Test
    public void soundEffectSelectedOnTheTimelineIsDeleted() throws Exception {
        ClipVideoActivity editor = openEditor();
        VideoProject project = project(editor);
        editor.findViewById(R.id.btn_music).performClick();
        // Music is pressed first so that the sound effect button exists in the panel.
        AudioPart effect = addSoundEffect(editor);
        assertEquals(1, project.getAudioCount());
        assertTrue(effect instanceof AudioEffectPart);

        // A sound effect is marked by an icon hanging from its start.
        EditMultipleTracksView timeline = editor.findViewById(R.id.multiple_tracks_view);
        // A sound effect's row is an AudioEffectTrackView; it is tapped at its hanging icon rather
        // than at the middle of its row.
        TrackItem marker = trackOf(timeline, effect);
        assertTrue(marker instanceof AudioEffectTrackView);
        tapEffect(timeline, marker);
        operateButton(audioPartEdit(editor), R.string.delete).performClick();
        assertEquals(0, project.getAudioCount());
        waitForDraftWriter();
        ProjectMemento kept = ProjectDraftHolder.GetProjectDraft().getNowMemento();
        // After deleting the only part, the draft may hold either no audio list or an empty one.
        assertTrue(kept.getAudioPartMementos() == null || kept.getAudioPartMementos().isEmpty());
    }

    /** The music panel's first sound effect added, at the play position; it is the newest audio part. */
    static AudioPart addSoundEffect(ClipVideoActivity editor) throws Exception {
        View panel = editor.findViewById(R.id.panel_layout);
        // Opens the sound effect page, and idling runs its fragment transaction.
        panel.findViewById(R.id.btn_audio_effect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out at 1080 × 800 px so the effects list creates a holder for position 0.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 800);
        RecyclerView effects = null;
        // Keeps the last attached AudioEffectsFragment that has a view.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AudioEffectsFragment && fragment.getView() != null) {
                effects = fragment.getView().findViewById(com.mivimex.giphy.R.id.recycler_view);
            }
        }
        effects.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoProject project = project(editor);
        // The newest part is expected last in the project's audio list.
        return project.getAudioPart(project.getAudioCount() - 1);
    }

    /** The open audio part panel's strip, laid out 600 px wide. */
    static MusicTimeControllerTabStrip strip(ClipVideoActivity editor) {
        ViewGroup panel = editor.findViewById(R.id.panel_layout);
        // The panel is laid out 600 px wide so that strip positions can be computed from its total
        // width.
        panel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 600, 800);
        MusicTimeControllerTabStrip strip = null;
        // Returns the last strip among the panel's children, or null if there is none.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof MusicTimeControllerTabStrip) {
                strip = (MusicTimeControllerTabStrip) panel.getChildAt(i);
            }
        }
        return strip;
    }

    /** Taps the icon hanging from a sound effect's start. */
    static void tapEffect(View timeline, TrackItem marker) {
        // Taps at the marker's left edge, 20 dp below its top, where the icon hangs.
        float x = marker.getLeft();
        float y = marker.getTop() + DisplayUtil.dip2px(timeline.getContext(), 20);
        touch(timeline, MotionEvent.ACTION_DOWN, x, y);
        touch(timeline, MotionEvent.ACTION_UP, x, y);
    }

    /** After a sound effect's panel, the music picked on its strip can be split again. */
    @Test
    public void musicPickedOnASoundEffectsStripCanBeSplit() throws Exception {
        ClipVideoActivity editor = openEditor();
        VideoProject project = project(editor);
        addBundledMusic(editor);
        AudioPart music = project.getAudioPart(0);
        AudioPart effect = addSoundEffect(editor);
        EditMultipleTracksView timeline = editor.findViewById(R.id.multiple_tracks_view);
        // The timeline scrolled two seconds (80 dp) on, into the music.
        float y = timeline.getHeight() - 2;
        touch(timeline, MotionEvent.ACTION_DOWN, timeline.getWidth() / 2f, y);
        touch(timeline, MotionEvent.ACTION_MOVE, timeline.getWidth() / 2f - DisplayUtil.dip2px(editor, 40), y);
        touch(timeline, MotionEvent.ACTION_MOVE, timeline.getWidth() / 2f - DisplayUtil.dip2px(editor, 80), y);
        touch(timeline, MotionEvent.ACTION_UP, timeline.getWidth() / 2f - DisplayUtil.dip2px(editor, 80), y);
        tapEffect(timeline, trackOf(timeline, effect));
        MusicTimeControllerTabStrip strip = strip(editor);
        // Maps the music's midpoint time onto the strip in proportion to the project's length. For
        // example, a part from 0 to 4000 ms in a 6000 ms project with a 600 px strip gives 2000 ×
        // 600 / 6000 = 200 px.
        float x = (music.getStartTime() + music.getEndTime()) / 2f * strip.getTotalWidth() / project.getDuration();
        touch(strip, MotionEvent.ACTION_DOWN, x, strip.getHeight() / 2f);
        touch(strip, MotionEvent.ACTION_UP, x, strip.getHeight() / 2f);
        operateButton(audioPartEdit(editor), R.string.split).performClick();
        // Three parts: the effect plus the two halves of the split music.
        assertEquals(3, project.getAudioCount());
    }

    @Test
    public void stripThumbOfTheSelectedPartTrimsItsEnd() throws Exception {
        ClipVideoActivity editor = openEditor();
        VideoProject project = project(editor);
        addBundledMusic(editor);
        AudioPart music = project.getAudioPart(0);
        EditMultipleTracksView timeline = editor.findViewById(R.id.multiple_tracks_view);
        tap(timeline, trackOf(timeline, music));
        MusicTimeControllerTabStrip strip = strip(editor);
        // The right thumb, at the part's end, dragged to the middle of the video.
        float x = music.getEndTime() * strip.getTotalWidth() / project.getDuration() - 2;
        float y = strip.getHeight() / 2f;
        touch(strip, MotionEvent.ACTION_DOWN, x, y);
        touch(strip, MotionEvent.ACTION_MOVE, strip.getTotalWidth() / 2, y);
        touch(strip, MotionEvent.ACTION_UP, strip.getTotalWidth() / 2, y);
        // Releasing at half the strip's width must move the end to half the project's duration,
        // within 50 ms.
        assertEquals(project.getDuration() / 2, music.getEndTime(), 50);

        // The panel is reset before the draft writer is awaited, and the memento must then hold
        // the trimmed end.
        audioPartEdit(editor).reset();
        waitForDraftWriter();
        assertEquals(music.getEndTime(), ProjectDraftHolder.GetProjectDraft().getNowMemento()
                .getAudioPartMementos().get(0).getEndTime());
    }

    @Test
    public void thumbnailsOfALongClipStayDrawableAfterTheTimelineScrolledThroughIt() throws Exception {
        // Three minutes: the timeline shows a thumbnail for every 5 s, 36 in all.
        String clip = ClipVideoActivityTest.record(tmp.getRoot(), "long.mp4", 1800, (byte) 0);
        // The shared openEditor returns a controller; get() gives the activity, whose project is
        // then awaited.
        ClipVideoActivity editor = ClipVideoActivityTest.openEditor(clip).get();
        ClipSpeedActivityTest.waitForProject(editor);
        editor.findViewById(R.id.btn_music).performClick();
        EditMultipleTracksView timeline = editor.findViewById(R.id.multiple_tracks_view);
        // Dragged to the end, 4 s (160 dp) at a time.
        float x = timeline.getWidth() / 2f;
        float y = timeline.getHeight() - 2;
        // 45 drags of 160 dp each (seconds 0, 4, … 176) cover the full 180 s.
        for (int second = 0; second < 180; second += 4) {
            touch(timeline, MotionEvent.ACTION_DOWN, x, y);
            touch(timeline, MotionEvent.ACTION_MOVE, x - DisplayUtil.dip2px(editor, 160), y);
            touch(timeline, MotionEvent.ACTION_UP, x - DisplayUtil.dip2px(editor, 160), y);
        }
        // Thumbnails load off the main thread, so the requests for this clip are re-read every 20
        // ms, for up to 500 rounds, until there are 36 and none lacks its bitmap.
        List<ThumbnailLoader.ThumbnailRequest> shown = ThumbnailLoader.getInstance().getRequestsForPath(clip);
        for (int i = 0; i < 500 && (shown.size() < 36 || shown.stream().anyMatch(r -> r.bitmap == null)); i++) {
            Thread.sleep(20);
            shown = ThumbnailLoader.getInstance().getRequestsForPath(clip);
        }
        assertEquals(36, shown.size());
        for (ThumbnailLoader.ThumbnailRequest thumb : shown) {
            // Every bitmap must still be usable after the timeline has scrolled through the clip.
            assertFalse("thumbnail " + thumb.position + " was recycled", thumb.bitmap.isRecycled());
        }
    }
}
