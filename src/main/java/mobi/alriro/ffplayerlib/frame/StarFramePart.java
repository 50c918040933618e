/*
 * Draws a starry-sky frame animation that cycles through bitmaps loaded from the frame/star asset
 * folder. The first constructed instance fills a static bitmap list, every constructor increments
 * createSum, and release decrements it, recycling and clearing the list at zero. draw picks a
 * frame from the elapsed time, crops a centred frameWidth×frameHeight window from it and stretches
 * that onto the whole canvas. Both copy methods construct new instances, which count toward
 * createSum like any other.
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

/**
 * 星空
 */
public class StarFramePart extends FramePart {

    public StarFramePart() {
        // Even this zero-size instance increments createSum and may trigger asset loading.
        this(0,0,0,0,0);
    }

    public StarFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        // The asset folder is read only while no instance holds the shared list.
        if (createSum == 0) {
            loadBitmapList();
        }
        createSum ++;
    }

    /**
     * Shared by all instances and freed only when createSum returns to zero.
     */
    private static List<Bitmap> bitmapList = new ArrayList<>();

    private static int createSum;

    private void loadBitmapList() {
        bitmapList = new ArrayList<>();
        try {
            // Each file, in the order list returns them, becomes frame 0, 1, 2 and so on of the
            // animation.
            String[] files = AppContextHolder.appContext.getAssets().list("frame/star");
            for (String file : files) {
                Bitmap bitmap = getImageFromAssets("frame/star/"+file);
                bitmapList.add(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public FramePart copy(long stTime, long edTime) {
        return new StarFramePart(phoneWidth, stTime, edTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long curTime) {
        if (bitmapList == null)
            return;
        //帧动画开始和结束的时间
        if (startTime > curTime || curTime > endTime)
            return;

        // Frames advance every 150 time units and cycle through 6 frames. For example, 1000
        // elapsed gives 1000 / 150 = 6 and 6 % 6 = 0, while 1200 gives 8 % 6 = 2.
        int index = (int) ((curTime - startTime) / 150) % 6;
        // If fewer than 6 bitmaps loaded, an out-of-range index keeps the previous frameBmp.
        if (index < bitmapList.size()) {
            frameBmp = bitmapList.get(index);
        }
        // After release clears and recycles the list, a stale frameBmp is caught here by
        // isRecycled.
        if (frameBmp == null || frameBmp.isRecycled())
            return;

        //从当前的bitmap中截取一部分图片
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        // Crops a centred window when the bitmap is larger than the frame. A bitmap 1200 wide with
        // frameWidth 1000 gives left 100 and right 1100; otherwise the full width is used.
        if (frameBmp.getWidth() > frameWidth) {
            left = (int) ((frameBmp.getWidth() - frameWidth) / 2);
            right = left + (int) frameWidth;
        } else {
            right = frameBmp.getWidth();
        }
        if (frameBmp.getHeight() > frameHeight) {
            top = (int) ((frameBmp.getHeight() - frameHeight) / 2);
            bottom = top + (int) frameHeight;
        } else {
            bottom = frameBmp.getHeight();
        }
        Rect src = new Rect(left, top, right, bottom);
        //绘制到ImageView上面的位置
        RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        //绘制
        canvas.drawBitmap(frameBmp, src, dst, mPaint);
    }

    @Override
    public void release() {
        super.release();
        // Each release undoes one constructor increment, and the list is emptied only on the last
        // one.
        createSum --;
        if (createSum == 0) {
            if (bitmapList != null) {
                for (Bitmap bitmap : bitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // Clearing the list makes later draws find no frames instead of recycled bitmaps.
                bitmapList.clear();
            }
        }
    }

    @Override
    public FramePart copy() {
        return new StarFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        // Constant, so every instance of this class has the same hash code.
        return 109757538;
    }
}
