/*
 * Shows a bitmap fitted and centred in the view, with a crop window on top, and dims the image
 * outside the window's outline. Loading and cropping each run on a new thread and post their
 * result through the main-thread handler. On that thread the bitmap field is set and the listeners
 * are called. layoutImage derives imageRect from the bitmap and view sizes and then resets
 * cropRect, so a new image, a size change or a shape change puts the window back in the middle.
 */
package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

import app.path.SvgPathLoader;

/**
 * Shows an image with a crop window over it. The window is moved by dragging inside it and
 * resized by dragging a corner; with a shape it keeps the shape's proportions. startCrop cuts the
 * part of the image under the window out in the background and reports it.
 */
public class CropImageView extends View {

    public enum CropShape {
        RECTANGLE, OVAL, SHAPE
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a crop: the cropped bitmap, or the error that stopped it. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;
        private final Uri output;

        public CropResult(Bitmap bitmap, Exception error, Uri output) {
            this.bitmap = bitmap;
            this.error = error;
            this.output = output;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }

        /** Where the crop was saved; null when it is handed over as a bitmap. */
        public Uri getOutput() {
            return output;
        }
    }

    /**
     * Upper bound in pixels for the longer side that image loading aims for through power-of-two
     * sampling.
     */
    private static final int MAX_IMAGE_SIZE = 2048;

    /**
     * Worker threads post their results here, so the bitmap, the layout and the listener calls are
     * all handled on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Where the bitmap is drawn, in view coordinates. It is empty when there is no bitmap or the
     * view has no size yet.
     */
    private final RectF imageRect = new RectF();
    /**
     * The crop window in view coordinates. Moves and corner drags keep it inside imageRect.
     */
    private final RectF cropRect = new RectF();
    /**
     * A touch within 24 dp of a corner on both axes grabs that corner.
     */
    private final float touchSlop;
    /**
     * A 48 dp floor on the width and height that a corner drag asks for, applied before the
     * shape's proportions.
     */
    private final float minSize;
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private SvgPathLoader shapePath;
    private OnSetImageUriCompleteListener setImageUriCompleteListener;
    private OnCropImageCompleteListener cropImageCompleteListener;
    /**
     * -1 means no corner is held. Otherwise 0 is top-left, 1 top-right, 2 bottom-right and 3
     * bottom-left, in the order cornerAt checks them.
     */
    private int dragCorner = -1;
    private boolean dragging;
    /**
     * Pointer position at the previous event, used to turn moves into drag deltas.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 48 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropImageCompleteListener = listener;
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        // Any window the user had set is discarded for a centred one sized for the new shape.
        resetCropRect();
        invalidate();
    }

    public SvgPathLoader getShapePath() {
        return shapePath;
    }

    /** Crops to the shape's outline from now on; the window takes the shape's proportions. */
    public void setShapePath(SvgPathLoader shapePath) {
        this.shapePath = shapePath;
        // shapePath is set first, so the reset inside setCropShape already uses the new shape's
        // proportions.
        setCropShape(CropShape.SHAPE);
    }

    /** Loads the image in the background, scaled down to at most MAX_IMAGE_SIZE a side. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The first pass reads only the size. It consumes the stream, so the pixel pass
                // opens the URI again.
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inSampleSize = 1;
                // Example: for a 5000 x 3000 image, 5000 and then 2500 are still above 2048, and a
                // sample size of 4 gives 1250, so 4 is used.
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    loaded = BitmapFactory.decodeStream(in, null, options);
                }
                // decodeStream returns null for data it can't decode, which is reported as an
                // error instead of a bitmap.
                if (loaded == null) {
                    error = new IllegalArgumentException("Cannot decode image: " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = loaded;
            final Exception failure = error;
            // On failure the previous bitmap stays shown. The listener is called either way, with
            // a null error on success.
            handler.post(() -> {
                if (result != null) {
                    bitmap = result;
                    layoutImage();
                    invalidate();
                }
                if (setImageUriCompleteListener != null) {
                    setImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        }).start();
    }

    /**
     * Cuts out the image under the window in the background, scaled down to fit inside
     * reqWidth x reqHeight if larger, and reports it to the crop listener.
     */
    public void startCrop(final int reqWidth, final int reqHeight) {
        // The crop is taken from the bitmap as it is now, so loading a new image meanwhile does
        // not change this crop.
        final Bitmap source = bitmap;
        if (source == null || imageRect.isEmpty()) {
            report(new CropResult(null, new IllegalStateException("No image to crop"), null));
            return;
        }
        // Bitmap pixels per view pixel. Since layoutImage keeps the aspect ratio, it holds for
        // both axes. Example: a 2000-wide bitmap shown 500 wide gives 4, and a window left of 100
        // over an image left of 50 maps to pixel 200.
        float scale = source.getWidth() / imageRect.width();
        final Rect area = new Rect(Math.round((cropRect.left - imageRect.left) * scale),
                Math.round((cropRect.top - imageRect.top) * scale),
                Math.round((cropRect.right - imageRect.left) * scale),
                Math.round((cropRect.bottom - imageRect.top) * scale));
        // Clips rounding overshoot so the area stays inside the bitmap.
        area.intersect(0, 0, source.getWidth(), source.getHeight());
        new Thread(() -> {
            CropResult result;
            try {
                // The cut is the window's bounding rectangle, whatever the crop shape is.
                Bitmap cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
                // The factor is capped at 1, so a crop is only ever scaled down. Example: an area
                // of 1000 x 500 with a request of 400 x 400 gives 0.4, which yields 400 x 200.
                float fit = Math.min(1f, Math.min(reqWidth / (float) area.width(), reqHeight / (float) area.height()));
                if (fit < 1f) {
                    cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(area.width() * fit)),
                            Math.max(1, Math.round(area.height() * fit)), true);
                }
                result = new CropResult(cropped, null, null);
            } catch (Exception e) {
                result = new CropResult(null, e, null);
            }
            final CropResult done = result;
            handler.post(() -> report(done));
        }).start();
    }

    /**
     * When no crop listener is set, the result is dropped.
     */
    private void report(CropResult result) {
        if (cropImageCompleteListener != null) {
            cropImageCompleteListener.onCropImageComplete(this, result);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the image in the view, centred, and puts the window back in its middle. */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        // Example: a 2000 x 1000 bitmap in a 1080 x 1920 view gives scale 0.54, so the image is
        // drawn 1080 x 540 with its top edge at 690.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        resetCropRect();
    }

    /**
     * The ratio of the shape's reported width to its height. 0 means free proportions, used for
     * rectangle, oval or a shape without height.
     */
    private float shapeAspect() {
        if (cropShape == CropShape.SHAPE && shapePath != null && shapePath.getHeight() > 0) {
            return shapePath.getWidth() / shapePath.getHeight();
        }
        return 0;
    }

    private void resetCropRect() {
        if (imageRect.isEmpty()) {
            return;
        }
        // Starts at 80 percent of the image and then shortens one side to match the shape.
        // Example: a 1000 x 500 image gives 800 x 400, and with aspect 1 the width drops to 400.
        float w = imageRect.width() * 0.8f;
        float h = imageRect.height() * 0.8f;
        float aspect = shapeAspect();
        if (aspect > 0) {
            if (w / h > aspect) {
                w = h * aspect;
            } else {
                h = w / aspect;
            }
        }
        cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
    }

    /**
     * The window's outline in view coordinates; a shape's path is stretched over the whole window.
     */
    private Path outline() {
        Path path = new Path();
        if (cropShape == CropShape.OVAL) {
            path.addOval(cropRect, Path.Direction.CW);
        } else if (cropShape == CropShape.SHAPE && shapePath != null && shapePath.getPath() != null) {
            path.addPath(CropImage.fitPath(shapePath.getPath(), cropRect));
        } else {
            path.addRect(cropRect, Path.Direction.CW);
        }
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        Path outline = outline();
        Path dim = new Path();
        // With even-odd filling, the area inside both the image and the outline is left unfilled,
        // so only the image outside the window is dimmed.
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(imageRect, Path.Direction.CW);
        dim.addPath(outline);
        canvas.drawPath(dim, dimPaint);
        canvas.drawPath(outline, borderPaint);
        // For an oval or a shape, the bounding rectangle is also drawn, which shows where the
        // corners can be grabbed.
        if (cropShape != CropShape.RECTANGLE) {
            canvas.drawRect(cropRect, borderPaint);
        }
    }

    private int cornerAt(float x, float y) {
        float[] xs = {cropRect.left, cropRect.right, cropRect.right, cropRect.left};
        float[] ys = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) <= touchSlop && Math.abs(y - ys[i]) <= touchSlop) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image the event is not consumed.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                // A corner grab takes precedence over dragging the whole window.
                dragging = dragCorner < 0 && cropRect.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resizeCorner(x, y);
                } else if (dragging) {
                    // The delta is clamped between the gaps on either side, which keeps the window
                    // inside the image. Example: with the window left at 60 and the image left at
                    // 50, a move of -30 becomes -10.
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                }
                invalidate();
                break;
            // Up, cancel and extra-pointer events end any drag.
            default:
                dragCorner = -1;
                dragging = false;
                break;
        }
        // The position is updated on every event, including down, so the first move's delta is
        // measured from the touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the dragged corner, keeping the window inside the image, above the minimum size and, for a shape, in proportion. */
    private void resizeCorner(float x, float y) {
        // Positions outside the image are pulled back to its edge.
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        boolean left = dragCorner == 0 || dragCorner == 3;
        boolean top = dragCorner == 0 || dragCorner == 1;
        // The corner opposite the dragged one stays where it is.
        float fixedX = left ? cropRect.right : cropRect.left;
        float fixedY = top ? cropRect.bottom : cropRect.top;
        float w = Math.max(minSize, Math.abs(fixedX - x));
        float h = Math.max(minSize, Math.abs(fixedY - y));
        float aspect = shapeAspect();
        // The width is limited to what the height allows, and then the height is recomputed from
        // it. Example: with aspect 2, a width of 300 and a height of 100, the width becomes 200
        // and the height stays 100.
        if (aspect > 0) {
            w = Math.min(w, h * aspect);
            h = w / aspect;
        }
        float newX = left ? fixedX - w : fixedX + w;
        float newY = top ? fixedY - h : fixedY + h;
        // The minimum size or the shape's proportions can push the moved corner past the image.
        // The drag step is then ignored and the window stays as it was.
        if (newX < imageRect.left || newX > imageRect.right || newY < imageRect.top || newY > imageRect.bottom) {
            return;
        }
        // min and max order the edges, whichever corner moved.
        cropRect.set(Math.min(fixedX, newX), Math.min(fixedY, newY), Math.max(fixedX, newX), Math.max(fixedY, newY));
    }
}
