/*
 * Draws a fixed border on every frame: four colored strips along the edges, one label bitmap near
 * the top-left and another near the bottom-left, then the inherited drawing. The two bitmaps are
 * static. They are loaded from assets when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord returns true. Touches have no effect.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class ColourEdgeFramePart extends AbsTouchAnimPart {
    private static String[] paths = {"frame/color_edge/1.webp",
            "frame/color_edge/2.webp"};
    private Paint paintMovie = new Paint();
    private Paint paintPlay = new Paint();
    private Paint paintLeftAndTop = new Paint();
    private Paint paintRightAndBottom = new Paint();
    private static Bitmap bmpMovie;
    private static Bitmap bmpPlay;
    private final Path path = new Path();

    public ColourEdgeFramePart(Context context, long startTime) {
        super(context, startTime);
        if (!addCreateObjectRecord(ColourEdgeFramePart.class)) {
            return;
        }
        bmpMovie = getImageFromAssets(paths[0]);
        bmpPlay = getImageFromAssets(paths[1]);
    }

    @Override
    public void onDraw(Canvas canvas, long time) {
        // The strips are 10 relative units thick. The top and left strips share one color and the
        // right and bottom strips another. The strips overlap at the corners.
        float bold = getIValueFromRelative(10);
        paintLeftAndTop.setColor(Color.parseColor("#FF2AE0"));
        canvas.drawRect(0, 0, canvas.getWidth(), bold, paintLeftAndTop);
        paintRightAndBottom.setColor(Color.parseColor("#0BFF00"));
        canvas.drawRect(canvas.getWidth() - bold, 0, canvas.getWidth(), canvas.getHeight(), paintRightAndBottom);
        canvas.drawRect(0, canvas.getHeight() - bold, canvas.getWidth(), canvas.getHeight(), paintRightAndBottom);
        canvas.drawRect(0, 0, bold, canvas.getHeight(), paintLeftAndTop);
        // 1 for a square canvas, 1.5 otherwise. The scale widens the source rectangle read from
        // each bitmap, while the destination size stays fixed.
        float scale = canvas.getWidth() == canvas.getHeight() ? 1 : 1.5f;

        if (bmpMovie != null) {
            float x = getIValueFromRelative(65);
            float y = getIValueFromRelative(62);
            paintMovie.setAntiAlias(true);
            Rect src = new Rect(0, 0, (int) (bmpMovie.getWidth() * scale), (int) (bmpMovie.getHeight() * scale));
            // The destination box is fixed at 330 by 80 relative units, starting at (65, 62).
            RectF dst = new RectF(x, y, x + getIValueFromRelative(330), y + getIValueFromRelative(80));
            canvas.drawBitmap(bmpMovie, src, dst, paintMovie);
        }
        if (bmpPlay != null) {
            float sx = getIValueFromRelative(65);
            // On a square canvas the label spans H-145 to H-65, ending 65 above the bottom edge.
            // Otherwise scale 1.5 gives sy = H-65-40 = H-105, and with height 80 the label ends at
            // H-25.
            float sy = canvas.getWidth() == canvas.getHeight() ? canvas.getHeight() - getIValueFromRelative(65) - getIValueFromRelative(80) * scale :
                    canvas.getHeight() - getIValueFromRelative(65) - getIValueFromRelative(80) * (scale - 1);
            paintPlay.setAntiAlias(true);
            Rect src = new Rect(0, 0, (int) (bmpPlay.getWidth() * scale), (int) (bmpPlay.getHeight() * scale));
            RectF dst = new RectF(sx, sy, sx + getIValueFromRelative(200), sy + getIValueFromRelative(80));
            canvas.drawBitmap(bmpPlay, src, dst, paintPlay);
        }
        // Called last, so the inherited drawing lands on top of the border.
        super.onDraw(canvas, time);
    }

    @Override
    public void onRelease() {
        if (!delCreateObjectRecord(ColourEdgeFramePart.class)) {
            return;
        }
        // Set to null after recycling so that onDraw's null checks skip the bitmap.
        if (bmpMovie != null && !bmpMovie.isRecycled()) {
            bmpMovie.recycle();
            bmpMovie = null;
        }
        if (bmpPlay != null && !bmpPlay.isRecycled()) {
            bmpPlay.recycle();
            bmpPlay = null;
        }
    }

    @Override
    protected void onTouch(float x, float y, long touchTime) {
    }

    @Override
    public int hashCode() {
        return -1234313417;
    }
}
