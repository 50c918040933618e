/*
 * Feeds a solid red picture to the cutout screen, picks the first shape, and checks that the saved
 * sticker is clear at a corner, red at the centre, and listed by DiyStickerAssetsManager. A second
 * case checks that a file with any name in the DIY folder is listed too.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.resources.DiyStickerAssetsManager;
import com.renravo.clipcut.type.StickerTypeEnum;
import com.renravo.clipcut.utils.StickerHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

/**
 * Native graphics give bitmaps real pixels, which the pixel checks below read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ClipCutoutActivityTest {

    @Test
    public void croppingToAShapeSavesADiyStickerClearOutsideTheShape() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File png = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The screen gets the picture's file Uri as a string in the "uri" extra.
        Intent intent = new Intent(app, ClipCutoutActivity.class).putExtra("uri", Uri.fromFile(png).toString());
        ClipCutoutActivity screen = Robolectric.buildActivity(ClipCutoutActivity.class, intent).setup().get();
        settle();

        screen.findViewById(R.id.btn_shape).performClick();
        RecyclerView shapes = screen.findViewById(mobi.alriro.cutoutlayout.R.id.shape_list);
        // Measuring and laying out the shape list by hand makes it create its rows, so child 0
        // exists to be clicked.
        shapes.measure(0, 0);
        shapes.layout(0, 0, 1000, 200);
        shapes.getChildAt(0).performClick();
        screen.findViewById(R.id.btn_cutout).performClick();
        settle();

        assertTrue(screen.isFinishing());
        // StickerHolder.stickers is static, and its first entry is taken as the sticker just
        // saved.
        ImgStickerRes sticker = StickerHolder.stickers.get(0);
        byte[] bytes = Files.readAllBytes(new File(sticker.getImageFileName()).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Pixel (1,1) lies outside the first shape and must be fully transparent, while the centre
        // keeps the source red.
        assertEquals(0, Color.alpha(saved.getPixel(1, 1)));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // A fresh manager built for the DIY type lists exactly one sticker, and that sticker has
        // the saved one's name.
        DiyStickerAssetsManager diy = new DiyStickerAssetsManager(app, StickerTypeEnum.DIY);
        assertEquals(1, diy.getCount());
        assertEquals(sticker.getName(), diy.getRes(0).getName());
    }

    /** A file in the DIY folder whose name holds no time is listed too. */
    @Test
    public void aDiyStickerWhoseNameHoldsNoTimeIsListed() throws Exception {
        // Builds the folder path from external storage, then AppContextHolder.cachePath, then
        // diySticker.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppContextHolder.cachePath + "/diySticker");
        folder.mkdirs();
        // A one-byte file named just "sticker", with no time in its name.
        Files.write(new File(folder, "sticker").toPath(), new byte[]{1});
        DiyStickerAssetsManager diy = new DiyStickerAssetsManager(RuntimeEnvironment.getApplication(), StickerTypeEnum.DIY);
        assertEquals(1, diy.getCount());
    }

    /** The image load and the crop run on threads that post back to the main thread. */
    private static void settle() throws InterruptedException {
        // Runs twenty rounds of a real 50 ms sleep, which lets worker threads run, followed by a
        // 50 ms main-looper advance, which runs what they posted. That comes to about one second
        // in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
