package lib.bitmap.asset.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Bitmap helpers shared by the whole app: decoding from assets and resources, recycling what an
 * ImageView shows, scaling, and the orientation and sampling helpers of image loading.
 */
public class AssetBitmapLoader {

    /** Decodes an asset at full size; null when it is missing or can't be decoded. */
    public static Bitmap loadBitmap(Resources res, String assetPath) {
        // Sample size 1 decodes at full size.
        return loadBitmap(res, assetPath, 1);
    }

    /** Decodes an asset with the given inSampleSize (2 gives half width and height). */
    public static Bitmap loadBitmap(Resources res, String assetPath, int sampleSize) {
        if (res == null || assetPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sizes below 1 are raised to 1, so zero or negative values decode at full size.
        options.inSampleSize = Math.max(sampleSize, 1);
        // The stream is closed whether decoding succeeds or throws.
        try (InputStream in = res.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes a resource at full size; null when it can't be decoded or memory runs out.
     */
    public static Bitmap loadBitmap(Resources res, int resId) {
        try {
            return BitmapFactory.decodeResource(res, resId);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Clears the view and recycles the bitmap it showed. */
    public static void recycle(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The view lets go of the drawable before its bitmap is recycled, so it never draws a
        // recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** A new bitmap of the given width, with the source's aspect ratio; the source is kept. */
    public static Bitmap scaleBitmap(Bitmap src, int width) {
        if (src == null || src.getWidth() == 0 || width <= 0) {
            return null;
        }
        // Height keeps the source's proportions: 400x300 scaled to width 200 gives 200x150. At
        // least 1, since a very wide source could round to zero rows.
        int height = Math.max(1, Math.round(src.getHeight() * (float) width / src.getWidth()));
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rectangle draws the whole source, stretched over the target with
        // filtering.
        new Canvas(out).drawBitmap(src, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** A copy of the source with its corners rounded by radius pixels. */
    public static Bitmap getRoundedBitmap(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps the source pixel for pixel; outside the rounded rectangle the new bitmap
        // stays transparent.
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * Any other value, including normal, undefined and the mirrored ones, gives 0.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Orientation that the media provider holds for a content URI; throws when it has none. */
    public static int getOrientation(Context context, Uri uri) {
        // parseInt throws NumberFormatException when the value isn't a number.
        return Integer.parseInt(queryColumn(context, uri, MediaStore.Images.ImageColumns.ORIENTATION));
    }

    /** File path that the media provider holds for a content URI; throws when it has none. */
    public static String getPath(Context context, Uri uri) {
        return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("no " + column + " for " + uri);
        }
        try {
            // An empty result and a null value both throw, so callers never get null back.
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                throw new IllegalArgumentException("no " + column + " for " + uri);
            }
            return cursor.getString(0);
        } finally {
            // Runs on both the return and the throw, so the cursor is always closed.
            cursor.close();
        }
    }

    /** Reads only the image size from the stream, into outWidth and outHeight. */
    public static BitmapFactory.Options decodeBounds(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read and decodeStream returns null; the stream is consumed, so
        // decoding the pixels needs a new stream.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return options;
    }

    /** Largest power of two that keeps both sides at least the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Example: a 4000x3000 image asked for 1000x1000 gives 2 (2000x1500); 4 would make the
        // height 750, below 1000.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
