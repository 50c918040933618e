/*
 * Each load call decodes and averages on its own new thread, then posts the drawable and colour
 * through the one main-looper Handler held by the single instance. Replies to overlapping loads
 * can therefore arrive in any order.
 */
package palette.android.lib.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the main colour of an image resource off the main thread and hands it back on the main
 * thread: the average of the image's opaque pixels.
 */
public class PaletteLoader {
    private static final PaletteLoader instance = new PaletteLoader();
    /**
     * Bound to the main looper explicitly, so it can be built on any thread and delivers on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ColorListener {
        void onColor(Drawable drawable, int color);
    }

    public static PaletteLoader getInstance() {
        return instance;
    }

    public void load(final Resources res, final int imageId, final ColorListener listener) {
        new Thread(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of each side, so a 400x300 image yields 100x75 pixels to
            // average.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeResource(res, imageId, options);
            // A failed decode ends the thread without calling the listener.
            if (bitmap == null) {
                return;
            }
            long r = 0, g = 0, b = 0, n = 0;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int c = bitmap.getPixel(x, y);
                    // Only pixels more than half opaque count. The long sums give plenty of room
                    // for 255 per pixel.
                    if (Color.alpha(c) > 127) {
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        n++;
                    }
                }
            }
            // Integer means: two counted pixels (255,0,0) and (0,0,255) give (127,0,127), and no
            // counted pixel gives TRANSPARENT.
            final int color = n == 0 ? Color.TRANSPARENT : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
            final Drawable drawable = new BitmapDrawable(res, bitmap);
            handler.post(() -> listener.onColor(drawable, color));
        }).start();
    }
}
