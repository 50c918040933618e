/*
 * Draws one static frame image over the whole canvas except a square-cornered window inset from
 * the edges, so whatever lies under the window stays visible. The bitmap sits in a static array
 * that every instance of this class shares. It is loaded in the constructor only when
 * addCreateObjectRecord returns true, and it is recycled in onRelease only when
 * delCreateObjectRecord returns true. Touches are ignored.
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

public class PolaroidFourFramePart extends AbsTouchAnimPart {

    private static String[] paths = {
            "frame/pailide/img_frame_5.webp",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    private final int w;
    private final int h;

    /**
     * Maps a value on a 1080-unit reference scale to canvas pixels; for example, 540 on a
     * 1920-high canvas gives 960.
     */
    public float getFHeightFromRelative(float y) {
        return (y / 1080.0F) * canvasHeight;
    }

    public float getFWidthFromRelative(float x) {
        return (x / 1080.0F) * canvasWidth;
    }

    public PolaroidFourFramePart(Context context, long startTime) {
        super(context, startTime);
        // Loading runs only when the record call returns true; other instances reuse the bitmaps
        // already in the shared array.
        if (addCreateObjectRecord(PolaroidFourFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
        path = new Path();
        w = (int) canvasWidth;
        h = (int) canvasHeight;
        // Thirty dp converted to pixels sets how far the window is inset from the canvas edges.
        padding = DisplayUtil.dip2px(context, 30.0F);
        // These are eight zero radii, an x and y pair for each corner, so the window has sharp
        // corners.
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
        // The bottom is inset by twice the padding. For example, a 1080x1920 canvas with padding
        // 90 gives a window from (90,90) to (990,1740).
        RectF rectF = new RectF(padding, padding, canvasWidth - padding, canvasHeight - 2 * padding);
        path.addRoundRect(rectF, rids, Path.Direction.CW);
        canvas.save();
        // DIFFERENCE removes the window from the drawable area, so the bitmap drawn at 0,0 paints
        // only the border. save/restore keeps this clip from reaching later drawing.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawBitmap(bmps[0], 0, 0, null);
        canvas.restore();
    }


    @Override
    public void onRelease() {

        if (delCreateObjectRecord(PolaroidFourFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Emptying the slots lets a later constructor load fresh bitmaps.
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
        return 1755885038;
    }
}
