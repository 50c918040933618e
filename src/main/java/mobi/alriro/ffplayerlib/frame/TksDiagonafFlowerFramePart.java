/*
 * Draws two flower images from the asset folder frame/tks_flower in opposite corners of the canvas
 * while playback time is within startTime and endTime. The bitmap list is static: the first
 * construction loads it, and the release that drops the live count back to zero recycles and
 * clears it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class TksDiagonafFlowerFramePart extends FramePart {

    private static List<Bitmap> flowerBitmapList = new ArrayList<>();
    /**
     * Live instance count. The constructor increments it, copies included, and release decrements
     * it.
     */
    private static int createSum = 0;

    public TksDiagonafFlowerFramePart() {
        // Uses zero for the phone width, both times and both frame sizes.
        this(0, 0, 0, 0, 0);
    }

    public TksDiagonafFlowerFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if (createSum == 0) {
            loadFlowerBitmapList();
        }
        createSum++;
    }

    /**
     * Loads every file the asset folder lists, in listing order; draw only uses the first two
     * entries.
     */
    private void loadFlowerBitmapList() {
        flowerBitmapList = new ArrayList<>();
        String path = "frame/tks_flower";
        try {
            // On an IOException the trace is printed and the list keeps whatever was added before
            // the failure.
            String[] strings = AppContextHolder.appContext.getAssets().list(path);
            for (String s : strings) {
                Bitmap bitmap = getImageFromAssets(path + "/" + s);
                flowerBitmapList.add(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void draw(Canvas canvas, long currentPlayTime) {
        if (flowerBitmapList == null) {
            return;
        }
        // Both bounds are inclusive, so frames at exactly startTime or endTime are drawn.
        if (startTime > currentPlayTime || currentPlayTime > endTime) {
            return;
        }

        for (int i = 0; i < flowerBitmapList.size(); i++) {
            Bitmap bitmap = flowerBitmapList.get(i);
            // Reuses the inherited frameBmp field, so after a draw it holds the last list entry.
            frameBmp = bitmap;
            if (frameBmp == null || frameBmp.isRecycled()) {
                continue;
            }
            float width;
            float height;
            // Each flower is a square two fifths of the shorter canvas side; a 1920x1080 canvas
            // gives 432.
            if (canvas.getWidth() > canvas.getHeight()) {
                width = canvas.getHeight() * 2 / 5f;
                height = canvas.getHeight() * 2 / 5f;
            } else {
                width = canvas.getWidth() * 2 / 5f;
                height = canvas.getWidth() * 2 / 5f;
            }

            // Entry 0 goes in the bottom-right corner and entry 1 in the top-left.
            if (i == 0) {
                Rect s = new Rect(0, 0, frameBmp.getWidth(), frameBmp.getHeight());
                RectF d = new RectF(canvas.getWidth() - width, canvas.getHeight() - height, canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(frameBmp, s, d, mPaint);
            } else if (i == 1) {
                Rect s = new Rect(0, 0, frameBmp.getWidth(), frameBmp.getHeight());
                RectF d = new RectF(0, 0, width, height);
                canvas.drawBitmap(frameBmp, s, d, mPaint);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Only the release that brings the count to zero recycles the shared bitmaps.
        createSum--;
        if (createSum == 0) {
            if (flowerBitmapList != null) {
                for (Bitmap bitmap : flowerBitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // Clearing keeps the list object, so draw passes its null check and then has
                // nothing to draw.
                flowerBitmapList.clear();
            }
        }
    }

    @Override
    public FramePart copy() {
        return new TksDiagonafFlowerFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new TksDiagonafFlowerFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        return -148434342;
    }

}
