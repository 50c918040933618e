/*
 * Paints a single frame bitmap around a rounded-corner window that is inset from the canvas edges,
 * leaving the window's inside undrawn. The bitmap is held in a static array shared by all
 * instances of this class. The constructor fills it only when addCreateObjectRecord returns true,
 * and onRelease recycles and clears it only when delCreateObjectRecord returns true. Touch input
 * has no effect.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PolaroidFramePart extends AbsTouchAnimPart {

    private static String[] paths = {
            "frame/polaroid/img_frame_2.webp",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    private final int w;
    private final int h;

    /**
     * Scales a value from a 1080-unit reference to the canvas height; for example, 270 on a
     * 2160-high canvas gives 540.
     */
    public float getFHeightFromRelative(float y) {
        return (y / 1080.0F) * canvasHeight;
    }

    public float getFWidthFromRelative(float x) {
        return (x / 1080.0F) * canvasWidth;
    }

    public PolaroidFramePart(Context context, long startTime) {
        super(context, startTime);
        // Only the call that addCreateObjectRecord approves decodes the asset; every other
        // instance draws from the shared array.
        if (addCreateObjectRecord(PolaroidFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
        path = new Path();
        w = (int) canvasWidth;

        h = (int) canvasHeight;

        // The padding is 30 dp in pixels and serves as both the window inset and the corner
        // radius.
        padding = DisplayUtil.dip2px(context, 30.0F);
        // Every corner gets x and y radii equal to the padding, so the corner rounding grows with
        // screen density.
        rids = new float[]{padding, padding, padding, padding, padding, padding, padding, padding,};
    }

    private boolean isFirst = true;
    private int padding = 0;
    private final Path path;
    private final float[] rids;

    @Override
    public void onDraw(Canvas canvas, long drawTime) {
        super.onDraw(canvas, drawTime);
        if (bmps == null) return;
        path.reset();
        // The bottom inset is double the others. With padding 90 on a 1080x1920 canvas, the window
        // spans (90,90) to (990,1740).
        RectF rectF = new RectF(padding, padding, canvasWidth - padding, canvasHeight - 2 * padding);
        path.addRoundRect(rectF, rids, Path.Direction.CW);
        canvas.save();
        // Clipping with DIFFERENCE keeps drawing outside the rounded window. The restore then
        // drops the clip so later drawing on the canvas is unaffected.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawBitmap(bmps[0], 0, 0, null);
        canvas.restore();
    }

    @Override
    public void onRelease() {

        // The shared bitmaps are freed only when delCreateObjectRecord returns true; otherwise
        // other instances may still be drawing them.
        if (delCreateObjectRecord(PolaroidFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
    }

    @Override
    public int hashCode() {
        return 599394932;
    }
}
