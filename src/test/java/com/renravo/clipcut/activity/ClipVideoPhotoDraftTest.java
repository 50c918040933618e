package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A gallery photo kept in the draft. The photo's frame is an RGB 565 copy, which only the native
 * graphics can give; a clip or audio would load FFmpeg, which binds to the other tests' class loader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipVideoPhotoDraftTest {
    @Test
    public void galleryPhotoComesBackWhenHomeReopensTheDraft() throws Exception {
        ClipVideoDraftTest.deleteDrafts();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(new int[64 * 48], 64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        VideoProject project = ClipVideoDraftTest.project(ClipVideoDraftTest.open(new Intent().putExtra(
                ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + photo + "\",\"type\":1}]")));
        assertEquals(1, project.getVideoCount());
        ClipVideoDraftTest.waitForDraftWriter();

        // Home lists only drafts with a video file; its tile hands the draft read from the folder on so.
        ProjectDraftManager.getInstance().searchNativeDrafts();
        ProjectDraftHolder.SetProjectDraft(ProjectDraftManager.getInstance().getDraft(0));
        VideoProject restored = ClipVideoDraftTest.project(ClipVideoDraftTest.open(
                new Intent().putExtra(ClipVideoActivity.PROJECT_TYPE_KEY, ClipVideoActivity.PROJECT_TYPE_DRAFT)));
        assertEquals(1, restored.getVideoCount());
        assertTrue(restored.getVideoPart(0) instanceof ImageVideoPart);
        assertEquals(photo.toString(), restored.getVideoPart(0).getVideoSource().getDataSource());
    }
}
