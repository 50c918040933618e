package lib.bitmap.asset.util;

import android.graphics.Bitmap;

/**
 * Blur by three box-blur passes, which comes close to a Gaussian blur.
 */
public class BlurUtil {

    /**
     * Returns the blurred bitmap: the source itself when it may be reused and is mutable,
     * otherwise a copy. radius is in pixels.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        if (src == null) {
            return null;
        }
        // copy returns null when it fails, and that null is returned.
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the bitmap unblurred, still a copy unless the source was
        // reused.
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each of the three passes uses half the radius: radius 10 gives boxes of 2*5+1 = 11
        // pixels.
        int r = Math.max(1, radius / 2);
        for (int pass = 0; pass < 3; pass++) {
            blurRows(pixels, temp, w, h, r);
            // The second call blurs the original columns and transposes back, so pixels is in its
            // own layout again after each pass.
            blurRows(temp, pixels, h, w, r);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Box-blurs each row of in (w by h) and writes the result transposed into out (h by w). */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // Positions past an edge take the edge pixel, so borders don't darken.
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                // Unsigned shift, so an alpha of 0x80 or more isn't sign-extended.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Written before the window slides on, so x holds the mean of x-r to x+r.
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pIn = in[row + Math.min(x + r + 1, w - 1)];
                int pOut = in[row + Math.max(x - r, 0)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
