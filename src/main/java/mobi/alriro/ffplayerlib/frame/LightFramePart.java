/*
 * Draws an animated light border by cycling through the bitmaps found in the frame/light asset
 * folder, cropping each to the frame's proportions and stretching it over the whole canvas. The
 * bitmap list is static and shared. The constructor loads it when the static instance counter is
 * zero, each release decrements the counter, and the release that reaches zero recycles and clears
 * the list.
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

public class LightFramePart extends FramePart {

    private static List<Bitmap> bitmapList = new ArrayList<>();

    /**
     * Loads every file the folder lists; if listing throws, the list stays empty and draw picks no
     * frame from it.
     */
    private void loadBitmapList() {
        bitmapList = new ArrayList<>();
        try {
            String[] fileNameList = AppContextHolder.appContext.getAssets().list("frame/light");
            for (String filename : fileNameList) {
                bitmapList.add(getImageFromAssets("frame/light/" + filename));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public LightFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public LightFramePart(int phoneWidth, long startTime, long endTime, float framWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, framWidth, frameHeight);
        // Loads only when no instance is counted, so every construction must be matched by one
        // release for the counter to stay right.
        if (createSum == 0) {
            loadBitmapList();
        }
        createSum++;
    }

    private static int createSum = 0;

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new LightFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new LightFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long time) {

        if (bitmapList == null) {
            return;
        }

        if (startTime > time || time > endTime) {
            return;
        }
        // Switches frame every 300 ms through the first four bitmaps: 1000 ms after startTime
        // gives 3, and 1300 ms wraps to 0. If the list holds fewer than four, an out-of-range
        // index keeps the previous frameBmp.
        int index = (int) ((time - startTime) / 300) % 4;
        if (index < bitmapList.size()) {
            frameBmp = bitmapList.get(index);
        }


        if (frameBmp != null && !frameBmp.isRecycled()) {


            // Maps the frame size into bitmap pixels, then takes a horizontally centred,
            // top-aligned crop. For a 1080-wide bitmap, phoneWidth 720 and frameWidth 600, the
            // scale is 1.5 and the crop is 900 wide, spanning 90 to 990.
            float scale = frameBmp.getWidth() / (float) phoneWidth;
            float mFrameWidth = frameWidth * scale;
            float mFrameHeight = frameHeight * scale;

            int leftPos = 0;
            int WidthPos = frameBmp.getWidth();
            int HeightPos = frameBmp.getHeight();


            if (frameBmp.getWidth() > mFrameWidth) {
                leftPos = (frameBmp.getWidth() - (int) mFrameWidth) / 2;
                WidthPos = (int) mFrameWidth + leftPos;
            }
            if (frameBmp.getHeight() > mFrameHeight) {
                HeightPos = (int) mFrameHeight;
            }

            Rect r = new Rect(leftPos, 0, WidthPos, HeightPos);
            RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

            canvas.drawBitmap(frameBmp, r, rectF, mPaint);

        }


    }

    @Override
    public void release() {
        super.release();


        // Only the release that brings the count to zero frees the shared bitmaps.
        createSum--;
        if (createSum == 0) {
            if (bitmapList != null) {
                for (Bitmap bitmap : bitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmapList.clear();
            }
        }
    }

    @Override
    public int hashCode() {
        return 102970646;
    }
}
