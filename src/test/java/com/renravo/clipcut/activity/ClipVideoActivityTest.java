package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;
import com.renravo.clipcut.resources.FilterItemMananger;
import com.renravo.clipcut.resources.TransManager;
import com.renravo.clipcut.view.WatchAdDialog;
import com.renravo.clipcut.widgets.adapters.StickerPagerAdapter;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import billing.service.BillingService;

import java.io.File;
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
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ClipVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the main looper until the editor has built its project off the main thread. */
    private static VideoProject waitForProject(ClipVideoActivity activity) throws Exception {
        java.lang.reflect.Field field = ClipVideoActivity.class.getDeclaredField("videoProject");
        field.setAccessible(true);
        for (int i = 0; i < 200 && field.get(activity) == null && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (VideoProject) field.get(activity);
    }

    /** Waits until the draft's writer thread has stored a memento. */
    private static ProjectDraft waitForDraft() throws Exception {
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
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        String clip = record("clip.mp4", 10);
        ProjectDraftHolder.SetProjectDraft(null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY,
                "[{\"path\":\"" + clip + "\",\"type\":2}]");
        ActivityController<ClipVideoActivity> controller =
                Robolectric.buildActivity(ClipVideoActivity.class, intent).setup();
        VideoProject project = waitForProject(controller.get());
        assertNotNull(project);
        assertEquals(1, project.getVideoCount());
                assertEquals(View.VISIBLE, controller.get().findViewById(R.id.video_play_view).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.video_bottom_view).getVisibility());
        ProjectDraft draft = waitForDraft();
        assertNotNull(draft.getNowMemento());
        controller.pause().stop().destroy();

        // The same draft opened from Home or Studio.
        Intent draftIntent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        draftIntent.putExtra(ClipVideoActivity.PROJECT_TYPE_KEY, ClipVideoActivity.PROJECT_TYPE_DRAFT);
        ActivityController<ClipVideoActivity> reopened =
                Robolectric.buildActivity(ClipVideoActivity.class, draftIntent).setup();
        VideoProject restored = waitForProject(reopened.get());
        assertNotNull(restored);
        assertEquals(1, restored.getVideoCount());
        assertEquals(clip, restored.getVideoPart(0).getVideoSource().getDataSource());
    }

    /** Records a small black clip of the given number of frames at 10 fps. */
    private String record(String name, int frames) throws Exception {
        return record(name, frames, (byte) 0);
    }

    /** The same, every byte of its RGB565 frames the given one (0 black, -1 white). */
    private String record(String name, int frames, byte shade) throws Exception {
        String clip = new File(tmp.getRoot(), name).getPath();
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(clip, 64, 48);
        recorder.setFrameRate(10);
        recorder.setVideoBitrate(64 * 48 * 8);
        recorder.start();
        byte[] frame = new byte[64 * 48 * 2];
        java.util.Arrays.fill(frame, shade);
        for (int i = 0; i < frames; i++) {
            recorder.recordImageTimestamp(frame, i);
        }
        recorder.stop();
        return clip;
    }

    /** Waits until every memento the editor asked for is in the draft. */
    private static void waitForDraftWriter() throws Exception {
        CountDownLatch written = new CountDownLatch(1);
        ProjectDraftHolder.SaveMementosToDraft(null, written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
    }

    /** The part-operation button of the clip panel whose label is the given string. */
    private static View operateButton(ClipVideoActivity activity, int label) {
        ViewGroup buttons = activity.findViewById(R.id.panel_layout)
                .findViewById(com.mivimex.onlinemusic.R.id.buttons_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView text = buttons.getChildAt(i).findViewById(R.id.text_view);
            if (text != null && activity.getString(label).contentEquals(text.getText())) {
                return buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + activity.getString(label));
    }

    /** Lays out the panel and taps the grid or list item at the position. */
    private static void tapItem(ClipVideoActivity activity, int recyclerId, int position) {
        tapItem(activity, activity.findViewById(R.id.panel_layout).findViewById(recyclerId), position);
    }

    private static void tapItem(ClipVideoActivity activity, RecyclerView recycler, int position) {
        View panel = activity.findViewById(R.id.panel_layout);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 800);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splitDeleteFilterAndTransitionAreKeptInTheDraft() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        // What ClippingApplication.onCreate sets (the transition items read billing through it).
        ClippingApplication.context = RuntimeEnvironment.getApplication();
        String first = record("first.mp4", 60);
        String second = record("second.mp4", 60);
        ProjectDraftHolder.SetProjectDraft(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + first
                + "\",\"type\":2},{\"path\":\"" + second + "\",\"type\":2}]");
        ActivityController<ClipVideoActivity> controller =
                Robolectric.buildActivity(ClipVideoActivity.class, intent).setup();
        ClipVideoActivity activity = controller.get();
        VideoProject project = waitForProject(activity);
        assertEquals(2, project.getVideoCount());
        VideoPart firstPart = project.getVideoPart(0);

        // Split the first clip at 3 s (where the user has moved the play position).
        java.lang.reflect.Field nowTime = ClipVideoActivity.class.getDeclaredField("nowTime");
        nowTime.setAccessible(true);
        nowTime.setLong(activity, 3000);
        activity.findViewById(R.id.btn_edit).performClick();
        operateButton(activity, R.string.split).performClick();
        assertEquals(3, project.getVideoCount());
        VideoPart right = project.getVideoPart(1);
        assertEquals(first, right.getVideoSource().getDataSource());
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
        tapItem(activity, R.id.recycler_view, 2);
        GPUFilterType filter = ((FilterRes) FilterItemMananger.getInstance(activity).getRes(2)).getGpuFilterType();
        for (VideoPart part : project.getVideoParts()) {
            assertEquals(filter, part.getVideoPartFilters().getFilterType());
        }
        activity.onBackPressed();

        // A transition between the two clips.
        activity.findViewById(R.id.btn_transitions).performClick();
        tapItem(activity, com.mivimex.giphy.R.id.recycler_view, 1);
        VideoTransitionType type = ((TransRes) TransManager.getInstance(activity).getRes(1)).getVideoTransType();
        assertFalse(type == VideoTransitionType.NONE);
        activity.findViewById(R.id.panel_layout).findViewById(R.id.btn_back).performClick();
        assertEquals(type, project.getVideoPart(1).getHeadTransition().getTransitionType());
        assertSame(project.getVideoPart(1).getHeadTransition(), project.getVideoPart(0).getEndTransition());

        waitForDraftWriter();
        controller.pause().stop().destroy();
        Intent draftIntent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        draftIntent.putExtra(ClipVideoActivity.PROJECT_TYPE_KEY, ClipVideoActivity.PROJECT_TYPE_DRAFT);
        VideoProject restored = waitForProject(
                Robolectric.buildActivity(ClipVideoActivity.class, draftIntent).setup().get());
        assertEquals(2, restored.getVideoCount());
        for (int i = 0; i < 2; i++) {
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
        BillingManger billing = BillingManger.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing.isVIPUser());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + record("a.mp4", 30)
                + "\",\"type\":2},{\"path\":\"" + record("b.mp4", 30) + "\",\"type\":2}]");
        ClipVideoActivity activity = Robolectric.buildActivity(ClipVideoActivity.class, intent).setup().get();
        VideoProject project = waitForProject(activity);
        TransManager manager = TransManager.getInstance(activity);
        TransRes pro = (TransRes) manager.getRes(manager.getProIndex());
        assertTrue(pro.getBuyMaterial().isLook());

        activity.findViewById(R.id.btn_transitions).performClick();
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

        try {
            BillingService.setPurchasedForTest("pro");
            billing.checkIsPro();
            shadowOf(Looper.getMainLooper()).idle();
            tapItem(activity, R.id.pro_recycler_view, 0);
            assertEquals(pro.getVideoTransType(), project.getVideoPart(1).getHeadTransition().getTransitionType());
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
        AppContextHolder.filePath = tmp.newFolder("saved").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + record("dark.mp4", 30, (byte) 0x08)
                + "\",\"type\":2},{\"path\":\"" + record("light.mp4", 30, (byte) -1) + "\",\"type\":2}]");
        ClipVideoActivity activity = Robolectric.buildActivity(ClipVideoActivity.class, intent).setup().get();
        VideoProject project = waitForProject(activity);
        activity.findViewById(R.id.btn_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        ClipSpeedActivityTest.export(shadowOf(activity).getNextStartedActivity());

        String saved = project.getSaveVideoPath();
        assertTrue(saved.startsWith(AppContextHolder.filePath + "/"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved)); // SDK 29+: scanned, not inserted
        VideoGrabber video = new VideoGrabber(saved);
        video.start();
        assertEquals(project.getFrameRate(), video.getFrameRate(), 0.01);
        assertEquals(project.getDuration(), video.getLengthInTime(), 1000.0 / project.getFrameRate());
        int frames = Math.round(video.getLengthInTime() * project.getFrameRate() / 1000f);
        int stride = video.getLineSizeWidth(), h = video.getImageHeight();
        byte[][] p = {new byte[stride * h], new byte[stride * h / 4], new byte[stride * h / 4]};
        int[] luma = new int[frames];
        for (int i = 0; i < frames; i++) {
            video.readFrameYuv(p);
            luma[i] = p[0][h / 2 * stride + stride / 2] & 0xff;
        }
        video.release();
        AppContextHolder.filePath = null;
        assertTrue(luma[1] < 50); // the dark clip first
        assertTrue(luma[frames - 2] > 200); // the light one second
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
                Robolectric.buildActivity(ClipVideoActivity.class, intent).setup();
        ClipVideoActivity activity = controller.get();
        VideoProject project = waitForProject(activity);

        // The sticker panel opens on a GIF group; its first sticker is tapped.
        activity.findViewById(R.id.btn_sticker).performClick();
        View panel = activity.findViewById(R.id.panel_layout);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 800);
        ViewPager pager = panel.findViewById(R.id.pager);
        View page = ((StickerPagerAdapter) pager.getAdapter()).getPrimaryFragment().getView();
        tapItem(activity, page.findViewById(com.mivimex.giphy.R.id.recycler_view), 0);

        assertEquals(1, project.getStickerCount());
        assertTrue(project.getStickers().get(0) instanceof TouchGifVideoSticker);
        waitForDraftWriter();
        VideoStickerMemento memento = ProjectDraftHolder.GetProjectDraft().getNowMemento().getVideoStickerMementos().get(0);
        assertTrue(memento instanceof TouchGifVideoStickerMemento);
        VideoProject restored = new VideoProject();
        restored.restoreFromMemento(ProjectDraftHolder.GetProjectDraft().getNowMemento());
        assertTrue(restored.getStickers().get(0) instanceof TouchGifVideoSticker);
        controller.pause().stop().destroy();
    }
}
