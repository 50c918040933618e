/*
 * Covers the canvas with one frame image, except for a sharp-cornered window inset from the edges
 * that stays undrawn. The image lives in a static array shared across instances of this class. The
 * constructor loads it only when addCreateObjectRecord returns true, and onRelease recycles it
 * only when delCreateObjectRecord returns true. onTouch does nothing.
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

public class PolaroidThreeFramePart extends AbsTouchAnimPart {

    private static String[] paths = {
            "frame/pailide/img_frame_4.webp",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    private final int w;
    private final int h;

    /**
     * Converts a value on a 1080-unit scale to canvas height; for example, 1080 always maps to the
     * full canvas height.
     */
    public float getFHeightFromRelative(float y) {
        return (y / 1080.0F) * canvasHeight;
    }

    public float getFWidthFromRelative(float x) {
        return (x / 1080.0F) * canvasWidth;
    }

    public PolaroidThreeFramePart(Context context, long startTime) {
        super(context, startTime);
        // Other instances skip decoding and use the bitmap already stored in the static array.
        if (addCreateObjectRecord(PolaroidThreeFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
        path = new Path();
        w = (int) canvasWidth;
        h = (int) canvasHeight;
        // The 30 dp padding, converted to pixels, is the distance from each edge to the window.
        padding = DisplayUtil.dip2px(context, 30.0F);
        // All eight radii are zero, so addRoundRect produces a plain rectangle.
        rids = new float[]{0, 0, 0, 0, 0, 0, 0, 0,};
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
        // The bottom border is twice as deep. For example, a 720x1280 canvas with padding 60 gives
        // a window from (60,60) to (660,1160).
        RectF rectF = new RectF(padding, padding, canvasWidth - padding, canvasHeight - 2 * padding);
        path.addRoundRect(rectF, rids, Path.Direction.CW);
        canvas.save();
        // DIFFERENCE excludes the window, so only the border area receives the bitmap. The clip is
        // undone by restore.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawBitmap(bmps[0], 0, 0, null);
        canvas.restore();
    }


    @Override
    public void onRelease() {

        if (delCreateObjectRecord(PolaroidThreeFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Setting the slots to null lets the next approved constructor reload the asset.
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
        return 1834512398;
    }
}
