/*
 * Draws one asset bitmap as a frame overlay while the time passed to draw is inside the part's
 * time window. It crops the bitmap's centre to the frame size, scaled into bitmap pixels, and
 * stretches that crop over the right two thirds of the canvas. All instances share one static
 * bitmap list, which the first constructor call loads from an asset folder. A static counter
 * tracks constructed instances minus released ones, and release recycles the shared bitmaps once
 * the counter returns to zero.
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

//创建画框显示效果控制器
public class RainbowSmallFramePart extends FramePart {
    /**
     * Shared by every instance; loadBitmapList replaces it and release empties it but keeps the
     * list object.
     */
    private static List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Count of constructed instances minus released ones; loading happens only when it is zero.
     */
    private static int createSum = 0;
    private String framePath = "frame/smallbow";

    public RainbowSmallFramePart() {
        // Delegates with all zeros, so this instance is still counted and can still trigger the
        // asset load.
        this(0, 0, 0, 0, 0);
    }

    /**
     * 画框对象实例化构造函数
     *
     * @param phoneWidth  手机屏幕宽度
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param frameWidth  画框宽度
     * @param frameHeight 画框高度
     */
    public RainbowSmallFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        // Only the first live instance loads; later ones reuse the list. After every instance is
        // released the counter is zero again, so the next constructor reloads.
        if (createSum == 0) {
            loadBitmapList();
        }
        createSum++;
    }

    private void loadBitmapList() {
        bitmapList = new ArrayList<>();
        try {
            // Each entry of the asset folder is joined to the folder path with "/" and decoded, in
            // the order list returns them.
            String[] files = AppContextHolder.appContext.getAssets().list(framePath);
            for (String file : files) {
                bitmapList.add(getImageFromAssets(framePath + "/" + file));
            }
        } catch (IOException e) {
            // An IOException is only printed, so the list keeps whatever bitmaps were added before
            // the failure.
            e.printStackTrace();
        }
    }

    /**
     * 复制对象
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 复制的对象
     */
    @Override
    public FramePart copy(long startTime, long endTime) {
        // The copy goes through the constructor, so it increments the shared counter and needs its
        // own release.
        return new RainbowSmallFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        // A constant, so all instances share one hash value.
        return 1032701167;
    }

    //复制对象
    @Override
    public FramePart copy() {
        return new RainbowSmallFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    // 关于帧显示的绘制  时间、位图
    @Override
    public void draw(Canvas canvas, long time) {
        if (bitmapList == null) {
            return;
        }
        // The window is inclusive at both ends; any time outside it draws nothing.
        if (startTime > time || time > endTime) {
            return;
        }

        // Only the first bitmap of the list is ever drawn.
        frameBmp = bitmapList.get(0);
        if (frameBmp != null && !frameBmp.isRecycled()) {
            // Converts frame units into bitmap pixels as twice the bitmap width over phoneWidth.
            // Example: a 540 px bitmap with phoneWidth 1080 gives 0.5 × 2 = 1.0, so frameWidth 400
            // gives scalW 400.
            float scale = ((frameBmp.getWidth()) / ((float) phoneWidth));
            scale *= (2);
            float scalW = frameWidth * scale;
            float scalH = frameHeight * scale;
            int lift = 0;
            int top = 0;
            int right = 0;
            // A crop narrower than the bitmap is centred. With a 540 px bitmap and scalW 400: lift
            // = 70 and right = 470. Otherwise the full width is used; the height below follows the
            // same rule.
            if (frameBmp.getWidth() > scalW) {
                lift = (frameBmp.getWidth() - (int) scalW) / 2;
                right = (int) scalW + lift;
            } else {
                right = frameBmp.getWidth();
            }
            int bottom = 0;
            if (frameBmp.getHeight() > scalH) {
                top = (frameBmp.getHeight() - (int) scalH) / 2;
                bottom = (int) scalH + top;
            } else {
                bottom = frameBmp.getHeight();
            }

            Rect rect1 = new Rect(lift, top, right, bottom);
            // Destination runs from one third of the canvas width (integer division) to the right
            // edge, and from the top down to the canvas height minus half the bitmap height.
            RectF
                    rectf2 = new RectF(canvas.getWidth() / 3, 0, canvas.getWidth(), canvas.getHeight() - frameBmp.getHeight() / 2);
            canvas.drawBitmap(frameBmp, rect1, rectf2, mPaint);
        }
    }

    /**
     * 释放对象，帮助GC对象回收
     */
    @Override
    public void release() {
        super.release();
        createSum--;
        // Only the last release recycles each still-valid bitmap and empties the list.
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

}
