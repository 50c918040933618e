package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import app.path.SvgPathLoader;

/**
 * Cuts a cropped bitmap to a shape; what lies outside the shape becomes transparent.
 */
public class CropImage {

    /** The largest oval that fits the bitmap. */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        Path oval = new Path();
        // The oval touches all four edges; the corners of the result are transparent.
        oval.addOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Path.Direction.CW);
        return mask(bitmap, oval);
    }

    /** The path of the shape, stretched over the whole bitmap. */
    public static Bitmap toShapeBitmap(Context context, Bitmap bitmap, SvgPathLoader shape) {
        if (shape == null || shape.getPath() == null) {
            // Without a path the source itself is returned, not a copy.
            return bitmap;
        }
        return mask(bitmap, fitPath(shape.getPath(), new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight())));
    }

    /** A copy of the path scaled and moved so that its bounds fill the rectangle. */
    static Path fitPath(Path path, RectF target) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Matrix matrix = new Matrix();
        // FILL scales x and y separately, so the shape's proportions follow the bitmap's.
        matrix.setRectToRect(bounds, target, Matrix.ScaleToFit.FILL);
        Path fitted = new Path();
        path.transform(matrix, fitted);
        return fitted;
    }

    /**
     * Always a new bitmap of the source's size; the source is left unchanged.
     */
    private static Bitmap mask(Bitmap bitmap, Path shape) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shape is drawn first; SRC_IN then keeps bitmap pixels only where the shape is, with
        // anti-aliased edges.
        canvas.drawPath(shape, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }
}
