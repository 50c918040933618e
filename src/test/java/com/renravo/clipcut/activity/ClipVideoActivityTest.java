/*
 * Drives the clip editor activity end to end under Robolectric. Each test records small clips into
 * a temporary folder and passes their paths as a JSON list in the launch intent. It then waits for
 * the editor to build its project off the main thread and acts as a user would, clicking buttons,
 * tapping list items and dragging views. Results are checked on the project the activity holds,
 * which is read by reflection, and on the mementos a writer thread stores in the draft holder.
 * Several tests reopen the editor from that draft and compare the restored project. Static state
 * such as the context holders and the draft holder is set at the start of each test, and the
 * package-private static helpers can be called from other tests in the package.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;
import com.renravo.clipcut.resources.EffectItemMananger;
import com.renravo.clipcut.resources.FilterItemMananger;
import com.renravo.clipcut.resources.TransManager;
import com.renravo.clipcut.view.TouchStickerView;
import com.renravo.clipcut.view.VideoPlayView;
import com.renravo.clipcut.view.WatchAdDialog;
import com.renravo.clipcut.widgets.PartShowHandler;
import com.renravo.clipcut.widgets.VideoProgressView;
import com.renravo.clipcut.widgets.ShowPartTimeView;
import com.renravo.clipcut.widgets.adapters.StickerPagerAdapter;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import billing.service.BillingService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.TouchGifVideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * NATIVE graphics mode gives Canvas and Bitmap real pixel behaviour, which the draw call in layOut
 * uses when panels are rendered off screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipVideoActivityTest {
    /**
     * Holds the recorded clips and, for the export test, the save folder; JUnit creates it before
     * each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The activities the test opened are closed, which stops their players. */
    @After
    public void closeActivities() {
        OpenedActivities.closeAll();
    }

    /** Runs the main looper until the editor has built its project off the main thread. */
    private static VideoProject waitForProject(ClipVideoActivity activity) throws Exception {
        // The project is read by reflection because the test has no accessor for it; setAccessible
        // lets the field be read whatever its access.
        java.lang.reflect.Field field = ClipVideoActivity.class.getDeclaredField("videoProject");
        field.setAccessible(true);
        // At most 200 rounds of 20 ms, about 4 s, stopping early once the field is set or the
        // activity is finishing. Each round idles the main looper so results posted from the
        // background build are delivered. On timeout the method returns null, and the callers'
        // asserts catch that.
        for (int i = 0; i < 200 && field.get(activity) == null && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (VideoProject) field.get(activity);
    }

    /** Waits until the draft's writer thread has stored a memento. */
    private static ProjectDraft waitForDraft() throws Exception {
        // Polls about 4 s in 20 ms steps for a draft with at least one memento; after that it
        // returns whatever the holder has, which may be null or empty.
        for (int i = 0; i < 200; i++) {
            ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
            if (draft != null && draft.getDraftCount() > 0) {
                return draft;
            }
            Thread.sleep(20);
        }
        return ProjectDraftHolder.GetProjectDraft();
    }

    @Test
    public void pickedVideoOrDraftOpensInThePreviewWithTheBottomBar() throws Exception {
        // The context holder is set before the activity is created, since the editor is built from
        // it.
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        String clip = record("clip.mp4", 10);
        // Clearing the held draft means any memento found later was written by this run, and the
        // reopened editor restores this test's project.
        ProjectDraftHolder.SetProjectDraft(null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        // A JSON array with one object carrying the clip's path.
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY,
                "[{\"path\":\"" + clip + "\",\"type\":2}]");
        ActivityController<ClipVideoActivity> controller =
                OpenedActivities.build(ClipVideoActivity.class, intent).setup();
        VideoProject project = waitForProject(controller.get());
        assertNotNull(project);
        assertEquals(1, project.getVideoCount());
                assertEquals(View.VISIBLE, controller.get().findViewById(R.id.video_play_view).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.video_bottom_view).getVisibility());
        // The draft is written on its own thread, so the test polls rather than reading it at
        // once.
        ProjectDraft draft = waitForDraft();
        assertNotNull(draft.getNowMemento());
        // The first editor is driven to destroy before the second opens, so two players never run
        // at once.
        controller.pause().stop().destroy();

        // The same draft opened from Home or Studio.
        Intent draftIntent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        // This intent carries no media list, only the project type, so the second editor's project
        // can only come from the held draft.
        draftIntent.putExtra(ClipVideoActivity.PROJECT_TYPE_KEY, ClipVideoActivity.PROJECT_TYPE_DRAFT);
        ActivityController<ClipVideoActivity> reopened =
                OpenedActivities.build(ClipVideoActivity.class, draftIntent).setup();
        VideoProject restored = waitForProject(reopened.get());
        assertNotNull(restored);
        assertEquals(1, restored.getVideoCount());
        // The restored part points at the same recorded file, so the draft kept the source path.
        assertEquals(clip, restored.getVideoPart(0).getVideoSource().getDataSource());
    }

    /** Records a small black clip of the given number of frames at 10 fps. */
    private String record(String name, int frames) throws Exception {
        // Shade 0 fills every byte with zero, which gives black frames.
        return record(tmp.getRoot(), name, frames, (byte) 0);
    }

    private String record(String name, int frames, byte shade) throws Exception {
        return record(tmp.getRoot(), name, frames, shade);
    }

    /** A 64x48 clip in the folder, every byte of its RGB565 frames the given one (0 black, -1 white). */
    static String record(File dir, String name, int frames, byte shade) throws Exception {
        String clip = new File(dir, name).getPath();
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(clip, 64, 48);
        recorder.setFrameRate(10);
        recorder.setVideoBitrate(64 * 48 * 8);
        recorder.start();
        byte[] frame = new byte[64 * 48 * 2];
        java.util.Arrays.fill(frame, shade);
        for (int i = 0; i < frames; i++) {
            recorder.recordImageTimestamp(frame, i);
        }
        // Stopping the recorder finishes the file, so it can be opened by the editor afterwards.
        recorder.stop();
        return clip;
    }

    /** Waits until every memento the editor asked for is in the draft. */
    static void waitForDraftWriter() throws Exception {
        // The latch is released by the callback handed to the draft holder along with a null
        // memento. The test fails if that callback has not run within 10 s.
        CountDownLatch written = new CountDownLatch(1);
        ProjectDraftHolder.SaveMementosToDraft(null, written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
    }

    /** The part-operation button of the clip panel whose label is the given string. */
    static View operateButton(ClipVideoActivity activity, int label) {
        // The button row's id comes from another module's R class. The children are searched by
        // label because a child's position is not fixed by the test.
        ViewGroup buttons = activity.findViewById(R.id.panel_layout)
                .findViewById(com.mivimex.onlinemusic.R.id.buttons_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView text = buttons.getChildAt(i).findViewById(R.id.text_view);
            // contentEquals compares characters, because getText returns a CharSequence whose type
            // may differ from String. A child without a text_view is skipped.
            if (text != null && activity.getString(label).contentEquals(text.getText())) {
                return buttons.getChildAt(i);
            }
        }
        // Failing with the label's text tells which button was missing.
        throw new AssertionError("no button " + activity.getString(label));
    }

    /** Lays out the panel and taps the grid or list item at the position. */
    private static void tapItem(ClipVideoActivity activity, int recyclerId, int position) {
        tapItem(activity, activity.findViewById(R.id.panel_layout).findViewById(recyclerId), position);
    }

    private static void tapItem(ClipVideoActivity activity, RecyclerView recycler, int position) {
        // A RecyclerView binds view holders only after measure and layout; without it
        // findViewHolderForAdapterPosition returns null and the tap throws.
        layOut(activity.findViewById(R.id.panel_layout));
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the work the click handler posted to the main looper before the caller
        // checks the project.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the panel out and draws it as on a 1080 px wide screen. */
    static void layOut(View panel) {
        // Exact specs of 1080 by 800 px stand for a phone-width panel. Drawing onto a bitmap also
        // runs the views' onDraw code, which layout alone does not.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 800);
        panel.draw(new Canvas(Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888)));
    }

    /** A finger put down at (x, y), moved dx across in ten steps, and lifted. */
    static void drag(View view, float x, float y, float dx) {
        // Events are stamped 10 ms apart from one down time, and the lift comes at 110 ms. For
        // example, x = 100 and dx = -100 moves through 90, 80 and so on to 0 and lifts at 0. With
        // dx = 0 the gesture is a tap with moves at the same point.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Idling lets any work the gesture posted finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the preview on a point of the sticker. The preview's canvas is laid out as the player
     * does once its GL surface has a size, which Robolectric never gives it.
     */
    static void tapSticker(ClipVideoActivity activity, VideoSticker sticker) {
        TouchStickerView view = activity.findViewById(R.id.draw_sticker_view);
        // Laying out the canvas at the view's own size gives the sticker hit test real
        // coordinates.
        view.layoutCanvas(view.getWidth(), view.getHeight());
        // Every second pixel is checked at the sticker's start time; the first hit gets a
        // zero-length drag, which acts as a tap.
        for (int y = 0; y < view.getHeight(); y += 2) {
            for (int x = 0; x < view.getWidth(); x += 2) {
                if (sticker.contains(x, y, sticker.getStartTime())) {
                    drag(view, x, y, 0);
                    return;
                }
            }
        }
        // Reached only when no checked pixel is inside the sticker.
        throw new AssertionError("the sticker is not on the preview");
    }

    @Test
    public void splitDeleteFilterAndTransitionAreKeptInTheDraft() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        // What ClippingApplication.onCreate sets (the transition items read billing through it).
        ClippingApplication.context = RuntimeEnvironment.getApplication();
        // 60 frames at 10 fps make six-second clips, so a split at 3 s falls inside the first one.
        String first = record("first.mp4", 60);
        String second = record("second.mp4", 60);
        ProjectDraftHolder.SetProjectDraft(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + first
                + "\",\"type\":2},{\"path\":\"" + second + "\",\"type\":2}]");
        ActivityController<ClipVideoActivity> controller =
                OpenedActivities.build(ClipVideoActivity.class, intent).setup();
        ClipVideoActivity activity = controller.get();
        VideoProject project = waitForProject(activity);
        assertEquals(2, project.getVideoCount());
        VideoPart firstPart = project.getVideoPart(0);

        // Split the first clip at 3 s (where the user has moved the play position).
        java.lang.reflect.Field nowTime = ClipVideoActivity.class.getDeclaredField("nowTime");
        // The play position is set directly, standing for where the user moved it; the split reads
        // this value.
        nowTime.setAccessible(true);
        nowTime.setLong(activity, 3000);
        // The edit button opens the clip panel, whose row holds the split button.
        activity.findViewById(R.id.btn_edit).performClick();
        operateButton(activity, R.string.split).performClick();
        assertEquals(3, project.getVideoCount());
        VideoPart right = project.getVideoPart(1);
        assertEquals(first, right.getVideoSource().getDataSource());
        // firstPart stays in the project as the left half. The right half starts one frame after
        // it ends, so the split drops no frame and repeats none.
        assertEquals(firstPart.getEndFrameIndex() + 1, right.getStartFrameIndex());

        // Delete the clip the panel is opened on.
        List<VideoPart> before = new ArrayList<>(project.getVideoParts());
        activity.findViewById(R.id.btn_edit).performClick();
        operateButton(activity, R.string.delete).performClick();
        assertEquals(2, project.getVideoCount());
        before.removeAll(project.getVideoParts());
        assertEquals(1, before.size());

        // One filter on every clip.
        activity.findViewById(R.id.btn_filter).performClick();
        // The tapped grid item and the resource read next share position 2, so the expected filter
        // type is that item's.
        tapItem(activity, R.id.recycler_view, 2);
        GPUFilterType filter = ((FilterRes) FilterItemMananger.getInstance(activity).getRes(2)).getGpuFilterType();
        for (VideoPart part : project.getVideoParts()) {
            assertEquals(filter, part.getVideoPartFilters().getFilterType());
        }
        // Back closes the filter panel before the transition panel is opened.
        activity.onBackPressed();

        // A transition between the two clips.
        activity.findViewById(R.id.btn_transitions).performClick();
        // This recycler's id comes from another module's R class.
        tapItem(activity, com.mivimex.giphy.R.id.recycler_view, 1);
        VideoTransitionType type = ((TransRes) TransManager.getInstance(activity).getRes(1)).getVideoTransType();
        // If item 1 were NONE, the equality checks below would pass without any transition
        // applied.
        assertFalse(type == VideoTransitionType.NONE);
        activity.findViewById(R.id.panel_layout).findViewById(R.id.btn_back).performClick();
        assertEquals(type, project.getVideoPart(1).getHeadTransition().getTransitionType());
        // The head transition of the second clip and the end transition of the first are one
        // object, so the junction has a single shared transition.
        assertSame(project.getVideoPart(1).getHeadTransition(), project.getVideoPart(0).getEndTransition());

        // Waiting for the writer before destroying ensures the draft holds the last edit.
        waitForDraftWriter();
        controller.pause().stop().destroy();
        Intent draftIntent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        draftIntent.putExtra(ClipVideoActivity.PROJECT_TYPE_KEY, ClipVideoActivity.PROJECT_TYPE_DRAFT);
        VideoProject restored = waitForProject(
                OpenedActivities.build(ClipVideoActivity.class, draftIntent).setup().get());
        assertEquals(2, restored.getVideoCount());
        for (int i = 0; i < 2; i++) {
            // The restored parts start at the same frames, so the split point survived the draft.
            assertEquals(project.getVideoPart(i).getStartFrameIndex(), restored.getVideoPart(i).getStartFrameIndex());
            assertEquals(filter, restored.getVideoPart(i).getVideoPartFilters().getFilterType());
        }
        assertEquals(type, restored.getVideoPart(1).getHeadTransition().getTransitionType());
        assertEquals(type, restored.getVideoPart(0).getEndTransition().getTransitionType());
    }

    @Test
    public void lockedProTransitionIsOfferedNotAppliedUntilTheUserIsPro() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ClippingApplication.context = RuntimeEnvironment.getApplication();
        // Idling lets the billing manager's start-up callbacks run before the user is checked not
        // to be VIP.
        BillingManger billing = BillingManger.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing.isVIPUser());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + record("a.mp4", 30)
                + "\",\"type\":2},{\"path\":\"" + record("b.mp4", 30) + "\",\"type\":2}]");
        ClipVideoActivity activity = OpenedActivities.build(ClipVideoActivity.class, intent).setup().get();
        VideoProject project = waitForProject(activity);
        TransManager manager = TransManager.getInstance(activity);
        // getProIndex gives the position of the pro item in the manager's list; before any tap its
        // material reports isLook true.
        TransRes pro = (TransRes) manager.getRes(manager.getProIndex());
        assertTrue(pro.getBuyMaterial().isLook());

        activity.findViewById(R.id.btn_transitions).performClick();
        // The pro list's first item is the tapped one; for a user who is not pro the tap opens a
        // WatchAdDialog and adds no transition.
        tapItem(activity, R.id.pro_recycler_view, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WatchAdDialog && dialog.isShowing());
        assertNull(project.getVideoPart(1).getHeadTransition());
        // The ad stand-in grants no reward, so it stays locked.
        dialog.findViewById(R.id.txt_cancel_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(pro.getBuyMaterial().isLook());
        assertNull(project.getVideoPart(1).getHeadTransition());

        // finally clears the test purchase and re-runs the pro check, so later tests again see a
        // user who is not pro even if an assert here fails.
        try {
            BillingService.setPurchasedForTest("pro");
            // checkIsPro re-reads the purchases, and idling delivers the result before the tap.
            billing.checkIsPro();
            shadowOf(Looper.getMainLooper()).idle();
            tapItem(activity, R.id.pro_recycler_view, 0);
            assertEquals(pro.getVideoTransType(), project.getVideoPart(1).getHeadTransition().getTransitionType());
            // The same latest dialog shows that the tap applied the transition without opening a
            // new dialog.
            assertSame(dialog, ShadowDialog.getLatestDialog());
        } finally {
            BillingService.setPurchasedForTest();
            billing.checkIsPro();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void exportWritesBothClipsToTheSaveFolder() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ClippingApplication.context = RuntimeEnvironment.getApplication();
        // Exports go to a new folder inside the temporary one, so the saved path can be checked by
        // its prefix.
        AppContextHolder.filePath = tmp.newFolder("saved").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        // The first clip is recorded with a low shade and the second with every byte -1 (white),
        // so the two halves of the output can be told apart by brightness.
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + record("dark.mp4", 30, (byte) 0x08)
                + "\",\"type\":2},{\"path\":\"" + record("light.mp4", 30, (byte) -1) + "\",\"type\":2}]");
        ClipVideoActivity activity = OpenedActivities.build(ClipVideoActivity.class, intent).setup().get();
        VideoProject project = ClipSpeedActivityTest.waitForProject(activity);
        // The export button opens a dialog whose own export button starts the next activity; that
        // started intent is handed to the export helper.
        activity.findViewById(R.id.btn_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        ClipSpeedActivityTest.export(activity, shadowOf(activity).getNextStartedActivity());

        String saved = project.getSaveVideoPath();
        // The trailing slash ensures the file is inside the folder and not in a sibling whose name
        // merely begins the same way.
        assertTrue(saved.startsWith(AppContextHolder.filePath + "/"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved)); // SDK 29+: scanned, not inserted
        VideoGrabber video = new VideoGrabber(saved);
        video.start();
        float rate = project.getVideoPart(0).getFrameRate(); // the clips', not the quality's
        assertEquals(10, rate, 0);
        assertEquals(rate, video.getFrameRate(), 0.01);
        // The tolerance is one frame: at 10 fps that is 1000 / 10 = 100 ms.
        assertEquals(project.getDuration(), video.getLengthInTime(), 1000.0 / rate);
        // For example, two 3 s clips give 6000 ms, and 6000 * 10 / 1000 = 60 frames.
        int frames = Math.round(video.getLengthInTime() * rate / 1000f);
        int[] luma = ClipSpeedActivityTest.centreLumas(video, frames);
        video.release();
        AppContextHolder.filePath = null;
        // With 60 frames, frames 0 to 29 must have luma below 50 and frames 30 to 59 above 200, so
        // the clips kept their order.
        for (int i = 0; i < frames; i++) { // the dark clip first, the light one second
            assertTrue("frame " + i + ": " + luma[i], i < frames / 2 ? luma[i] < 50 : luma[i] > 200);
        }
    }

    @Test
    public void pickedGifStickerIsAddedAndKeptInTheDraft() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ClippingApplication.context = RuntimeEnvironment.getApplication();
        String clip = record("gif.mp4", 60);
        ProjectDraftHolder.SetProjectDraft(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + clip + "\",\"type\":2}]");
        ActivityController<ClipVideoActivity> controller =
                OpenedActivities.build(ClipVideoActivity.class, intent).setup();
        ClipVideoActivity activity = controller.get();
        VideoProject project = waitForProject(activity);

        // The sticker panel opens on a GIF group; its first sticker is tapped.
        activity.findViewById(R.id.btn_sticker).performClick();
        // Measured and laid out but not drawn, unlike layOut; the pager needs a size before its
        // primary fragment's view is used.
        View panel = activity.findViewById(R.id.panel_layout);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 800);
        ViewPager pager = panel.findViewById(R.id.pager);
        // The primary fragment is the page the pager shows, which holds the GIF group's grid.
        View page = ((StickerPagerAdapter) pager.getAdapter()).getPrimaryFragment().getView();
        tapItem(activity, page.findViewById(com.mivimex.giphy.R.id.recycler_view), 0);

        assertEquals(1, project.getStickerCount());
        assertTrue(project.getStickers().get(0) instanceof TouchGifVideoSticker);
        waitForDraftWriter();
        // The writer has finished, so the draft's current memento holds the sticker; the test
        // checks that it was saved with its GIF memento type.
        VideoStickerMemento memento = ProjectDraftHolder.GetProjectDraft().getNowMemento().getVideoStickerMementos().get(0);
        assertTrue(memento instanceof TouchGifVideoStickerMemento);
        // A fresh project restored straight from the memento, without an activity, shows that the
        // memento alone brings back the GIF sticker type.
        VideoProject restored = new VideoProject();
        restored.restoreFromMemento(ProjectDraftHolder.GetProjectDraft().getNowMemento());
        assertTrue(restored.getStickers().get(0) instanceof TouchGifVideoSticker);
        controller.pause().stop().destroy();
    }

    /** Opens the editor on new clips. */
    static ActivityController<ClipVideoActivity> openEditor(String... clips) {
        // The context holders and draft are reset here, so callers need no set-up of their own.
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ClippingApplication.context = RuntimeEnvironment.getApplication();
        ProjectDraftHolder.SetProjectDraft(null);
        StringBuilder json = new StringBuilder();
        for (String clip : clips) {
            // The first entry opens the array and later ones are joined by commas: clips a and b
            // give [{"path":"a","type":2},{"path":"b","type":2}].
            json.append(json.length() == 0 ? "[" : ",").append("{\"path\":\"").append(clip).append("\",\"type\":2}");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, json + "]");
        return OpenedActivities.build(ClipVideoActivity.class, intent).setup();
    }

    /** The clip strip, laid out 1080 px wide. */
    private static RecyclerView strip(ClipVideoActivity activity) {
        // Exact specs of 1080 by 60 px make the strip lay out its items, so their view holders
        // exist when looked up.
        View strip = activity.findViewById(R.id.video_progress_view);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 60);
        return strip.findViewById(com.mivimex.giphy.R.id.recycler_view);
    }

    /** Taps the clip at the index in the strip. */
    private static void tapClip(ClipVideoActivity activity, int index) {
        // The index is the clip's adapter position in the strip; idling runs the work the tap
        // posted.
        strip(activity).findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The source path tells which recorded file a part comes from, so clip order can be checked by
     * file.
     */
    private static String source(VideoProject project, int index) {
        return project.getVideoPart(index).getVideoSource().getDataSource();
    }

    /**
     * What a user does before choosing a time: waits until the preview plays by itself (its time
     * runs), taps pause, and waits until it has stopped and the play times it sent have arrived
     * (the editor's time stays the same over 300 ms).
     */
    static void pausePreview(ClipVideoActivity activity) throws Exception {
        // nowTime is read by reflection to follow the play time the editor has received.
        VideoPlayView playView = activity.findViewById(R.id.video_play_view);
        java.lang.reflect.Field nowTime = ClipVideoActivity.class.getDeclaredField("nowTime");
        nowTime.setAccessible(true);
        // Up to 1500 rounds of 20 ms, about 30 s. idleFor also moves the looper clock forward, so
        // delayed play-time messages are delivered.
        for (int i = 0; i < 1500 && !(playView.isPlaying() && nowTime.getLong(activity) > 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("the preview did not start", playView.isPlaying() && nowTime.getLong(activity) > 0);
        // This button toggles playback; since the preview was playing, the click pauses it.
        activity.findViewById(R.id.btn_play_back).performClick();
        assertFalse(playView.isPlaying());
        long before;
        int i = 0;
        // Up to 50 rounds of 300 ms, ending once nowTime is unchanged across a round, so no late
        // play time changes it after the caller sets its time.
        do {
            before = nowTime.getLong(activity);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        } while (before != nowTime.getLong(activity) && ++i < 50);
        assertFalse(playView.isPlaying());
    }

    @Test
    public void scrollingTheStripToTheSecondClipSplitsItThere() throws Exception {
        String first = record("first.mp4", 60);
        String second = record("second.mp4", 60);
        ClipVideoActivity activity = openEditor(first, second).get();
        VideoProject project = waitForProject(activity);
        List<PartShowHandler> parts = ((VideoProgressView) activity.findViewById(R.id.video_progress_view)).getPartShowList();
        assertEquals(2, parts.size());

        // The preview plays once prepared; the user pauses it, then drags the strip to the middle of
        // the second clip.
        pausePreview(activity);
        RecyclerView recycler = strip(activity);
        // Laid out, the strip reports the position it shows; it reports at most one scroll a
        // millisecond, and a finger comes later than that.
        for (long laidOut = System.currentTimeMillis(); System.currentTimeMillis() == laidOut; ) {
            Thread.sleep(1);
        }
        // Scrolling the first part's full width plus half the second's puts the strip's position
        // in the middle of the second clip.
        recycler.scrollBy(parts.get(0).getPartWidth() + parts.get(1).getPartWidth() / 2, 0);
        int firstEnd = project.getVideoPart(0).getEndFrameIndex();
        // For example, if the second clip starts at frame 0 and has 60 frames, half is 30: the
        // left piece ends at frame 30 and the right piece starts at 31.
        int half = project.getVideoPart(1).getStartFrameIndex() + Math.round(parts.get(1).getFrameCount() / 2f);
        activity.findViewById(R.id.btn_edit).performClick();
        operateButton(activity, R.string.split).performClick();

        assertEquals(3, project.getVideoCount());
        // The first clip's end is unchanged, so the split touched only the second clip.
        assertEquals(firstEnd, project.getVideoPart(0).getEndFrameIndex());
        // The second clip, split half way.
        assertEquals(second, source(project, 1));
        assertEquals(second, source(project, 2));
        assertEquals(half, project.getVideoPart(1).getEndFrameIndex());
        assertEquals(half + 1, project.getVideoPart(2).getStartFrameIndex());
        // The strip rebuilt its part list to three entries after the split.
        assertEquals(3, ((VideoProgressView) activity.findViewById(R.id.video_progress_view)).getPartShowList().size());
    }

    @Test
    public void movedClipKeepsItsPlaceInTheDraft() throws Exception {
        String a = record("a.mp4", 30);
        String b = record("b.mp4", 30);
        String c = record("c.mp4", 30);
        ActivityController<ClipVideoActivity> controller = openEditor(a, b, c);
        ClipVideoActivity activity = controller.get();
        VideoProject project = waitForProject(activity);

        // The third clip is tapped, moved and put in the place of the first.
        tapClip(activity, 2);
        activity.findViewById(R.id.btn_edit).performClick();
        operateButton(activity, R.string.move).performClick();
        tapClip(activity, 0);
        // The moved clip is now first and the other two each shift one place right.
        assertEquals(c, source(project, 0));
        assertEquals(a, source(project, 1));
        assertEquals(b, source(project, 2));

        // The writer is waited for before destroy, so the reopened editor restores the moved
        // order.
        waitForDraftWriter();
        controller.pause().stop().destroy();
        Intent draftIntent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        draftIntent.putExtra(ClipVideoActivity.PROJECT_TYPE_KEY, ClipVideoActivity.PROJECT_TYPE_DRAFT);
        VideoProject restored = waitForProject(
                OpenedActivities.build(ClipVideoActivity.class, draftIntent).setup().get());
        assertEquals(c, source(restored, 0));
        assertEquals(a, source(restored, 1));
        assertEquals(b, source(restored, 2));
    }

    @Test
    public void undoBringsADeletedClipBackAndRedoRemovesItAgain() throws Exception {
        String a = record("a.mp4", 30);
        String b = record("b.mp4", 30);
        String c = record("c.mp4", 30);
        ClipVideoActivity activity = openEditor(a, b, c).get();
        VideoProject project = waitForProject(activity);

        // Tapping the middle clip selects it, so the delete removes b and leaves a and c.
        tapClip(activity, 1);
        activity.findViewById(R.id.btn_edit).performClick();
        operateButton(activity, R.string.delete).performClick();
        assertEquals(2, project.getVideoCount());
        assertEquals(c, source(project, 1));

        activity.findViewById(R.id.btn_undo).performClick();
        // The test waits for the draft writer and idles the looper before checking, so the work
        // the undo handed to them has finished.
        waitForDraftWriter();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, project.getVideoCount());
        assertEquals(b, source(project, 1));
        // The strip is rebuilt with three parts again, matching the restored project.
        assertEquals(3, ((VideoProgressView) activity.findViewById(R.id.video_progress_view)).getPartShowList().size());

        // Redo repeats the delete of b, leaving a then c.
        activity.findViewById(R.id.btn_reundo).performClick();
        waitForDraftWriter();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, project.getVideoCount());
        assertEquals(a, source(project, 0));
        assertEquals(c, source(project, 1));
    }

    @Test
    public void tappedStickerEndsEarlierAndItsCopyIsDeleted() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ClippingApplication.context = RuntimeEnvironment.getApplication();
        ProjectDraftHolder.SetProjectDraft(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + record("s.mp4", 60) + "\",\"type\":2}]");
        ClipVideoActivity activity = OpenedActivities.build(ClipVideoActivity.class, intent).setup().get();
        VideoProject project = waitForProject(activity);
        activity.findViewById(R.id.btn_sticker).performClick();
        View panel = activity.findViewById(R.id.panel_layout);
        layOut(panel);
        View page = ((StickerPagerAdapter) ((ViewPager) panel.findViewById(R.id.pager)).getAdapter()).getPrimaryFragment().getView();
        tapItem(activity, page.findViewById(com.mivimex.giphy.R.id.recycler_view), 0);
        VideoSticker sticker = project.getStickers().get(0);
        // The original end time is kept, so the drag can be checked to have moved it earlier.
        long end = sticker.getEndTime();

        // Tapped, its times open from Move; the end handle is dragged to the left.
        tapSticker(activity, sticker);
        // With the sticker selected, the panel's Move button opens its time controls.
        operateButton(activity, R.string.move).performClick();
        layOut(panel);
        View times = panel.findViewById(R.id.sticker_time_control_view);
        // The end handle sits at the end time's share of the duration times the view's width. For
        // example, an end of 3000 ms in a 6000 ms project on a 1080 px view gives 540 px; the drag
        // starts 2 px left of that and moves 100 px left.
        float endX = (float) end / project.getDuration() * times.getWidth();
        drag(times, endX - 2, 2, -100);
        assertTrue(sticker.getEndTime() < end);
        // OK closes the time controls, keeping the new end time.
        panel.findViewById(R.id.btn_ok).performClick();

        // Copy adds a second sticker; the delete that follows removes that copy and not the
        // original, as assertSame shows.
        operateButton(activity, R.string.copy).performClick();
        assertEquals(2, project.getStickerCount());
        operateButton(activity, R.string.delete).performClick();
        assertEquals(1, project.getStickerCount());
        assertSame(sticker, project.getStickers().get(0));
        waitForDraftWriter();
        List<VideoStickerMemento> kept = ProjectDraftHolder.GetProjectDraft().getNowMemento().getVideoStickerMementos();
        assertEquals(1, kept.size());
        // The saved memento carries the shortened end time, so the draft was written after the
        // drag.
        assertEquals(sticker.getEndTime(), kept.get(0).getEndTime());
    }

    @Test
    public void heldEffectIsShownOnTheEffectPanelsBar() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ClippingApplication.context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + record("e.mp4", 60) + "\",\"type\":2}]");
        ClipVideoActivity activity = OpenedActivities.build(ClipVideoActivity.class, intent).setup().get();
        VideoProject project = waitForProject(activity);
        EffectItemMananger effects = EffectItemMananger.getInstance(activity);
        int position = 0;
        // The loop stops at the first effect that is a FilterRes and has no buy material.
        while (!(effects.getRes(position) instanceof FilterRes) || effects.getRes(position).getBuyMaterial() != null) {
            position++;
        }

        activity.findViewById(R.id.btn_effect).performClick();
        ViewGroup panel = activity.findViewById(R.id.panel_layout);
        RecyclerView list = panel.findViewById(R.id.effect_list);
        // Scrolling to the position before layout makes the list bind that item, so its view
        // holder is found.
        list.scrollToPosition(position);
        layOut(panel);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        long time = SystemClock.uptimeMillis();
        // The finger goes down, stays 250 ms in real time, then moves and lifts at the same point,
        // so the item is held rather than tapped.
        item.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(250);
        item.dispatchTouchEvent(MotionEvent.obtain(time, time + 250, MotionEvent.ACTION_MOVE, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(time, time + 260, MotionEvent.ACTION_UP, 1, 1, 0));

        // Holding the effect adds exactly one filter part to the project.
        assertEquals(1, project.getFilterCount());
        // The bar is the second child of the effect list's parent, inside the panel's first child.
        ShowPartTimeView bar = (ShowPartTimeView) ((ViewGroup) panel.getChildAt(0).findViewById(R.id.effect_list).getParent()).getChildAt(1);
        // The bar shows the same filter parts the project holds.
        assertEquals(project.getFilterParts(), bar.getPartList());
    }
}
