package com.nostra13.universalimageloader.c;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.b.j.e_2;
import com.nostra13.universalimageloader.b.j.h;

/**
 * Provide calculation of image size.
 */
public final class a_2 {

    // Largest bitmap size allowed by the GL texture limit (at least 2048)
    private static e_2 a_5;

    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // The array starts at 0, so if the query writes nothing the limit is 2048. The limit is
        // never below 2048.
        int maxBitmapDimension = Math.max(maxTextureSize[0], 2048);

        a_5 = new e_2(maxBitmapDimension, maxBitmapDimension);
    }

    /**
     * Returns the view's size, using the given maximum size for unknown dimensions.
     */
    public static e_2 a(com.nostra13.universalimageloader.b.n.a_2 imageAware, e_2 maxImageSize) {
        int width = imageAware.getWidth();
        // A width of zero or less means unknown. The width from maxImageSize is used instead; b()
        // is width and a() is height.
        if (width <= 0)
            width = maxImageSize.b();

        int height = imageAware.getHeight();
        if (height <= 0)
            height = maxImageSize.a();
    
        return new e_2(width, height);
    }

    /**
     * Computes the scale to apply to the source size to fit the target size for the given scale type,
     * or 1 if the image should not be scaled.
     */
    public static float b(e_2 srcSize, e_2 targetSize, h viewScaleType, boolean stretch) {
        int srcWidth = srcSize.b();
        int srcHeight = srcSize.a();
        int targetWidth = targetSize.b();
        int targetHeight = targetSize.a();
    
        // Float division: a target side of 0 gives Infinity here, not an exception.
        float widthScale = (float) srcWidth / targetWidth;
        float heightScale = (float) srcHeight / targetHeight;
    
        // keep the source aspect ratio for the destination size
        if ((viewScaleType == h.FIT_INSIDE && widthScale >= heightScale) || (viewScaleType == h.CROP && widthScale < heightScale)) {
            targetHeight = (int) (srcHeight / widthScale);
        } else {
            targetWidth = (int) (srcWidth / heightScale);
        }
    
        float scale = 1;
        // Without stretch, the image is only scaled when it shrinks on both sides. With stretch,
        // it can also enlarge, but only when both sides differ.
        if ((!stretch && targetWidth < srcWidth && targetHeight < srcHeight) || (stretch && targetWidth != srcWidth && targetHeight != srcHeight)) {
            scale = (float) targetWidth / srcWidth;
        }
    
        return scale;
    }

    /**
     * Computes sample size for downscaling image size (<var>srcSize</var>) to view size (<var>targetSize</var>).
     * With <var>powerOf2Scale</var> the sample size is a power of 2.
     *
     * @see android.graphics.BitmapFactory.Options#inSampleSize
     */
    public static int a(e_2 srcSize, e_2 targetSize, h viewScaleType, boolean powerOf2Scale) {
        final int srcWidth = srcSize.b();
        final int srcHeight = srcSize.a();
        final int targetWidth = targetSize.b();
        final int targetHeight = targetSize.a();
    
        int scale = 1;
        switch (viewScaleType) {
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    // Halving first keeps the decoded size at or above the target. Example:
                    // 4000x3000 to 500x500 gives sample size 4, which decodes to 1000x750.
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) { // ||
                        scale *= 2;
                    }
                } else {
                    // Integer division: 4000/500=8 and 3000/500=6, so FIT_INSIDE takes 8 and CROP
                    // takes 6.
                    scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight); // max
                }
                break;
            case CROP:
                if (powerOf2Scale) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) { // &&
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight); // min
                }
                break;
        }
    
        // When the source is smaller than the target, the integer division gives 0. A sample size
        // must be at least 1.
        if (scale < 1) {
            scale = 1;
        }
        scale = a(srcWidth, srcHeight, scale, powerOf2Scale);
    
        return scale;
    }
    
    // Raises the scale until the result fits into the maximum bitmap size
    private static int a(int srcWidth, int srcHeight, int targetScale, boolean powerOf2Scale) {
        final int maxWidth = a_5.b();
        final int maxHeight = a_5.a();
    
        int scale = targetScale;
        // The scale starts at 1 or more, so no division by zero occurs. Example: 8000x8000 against
        // 2048 ends at 4 (2000x2000) in both modes.
        while ((srcWidth / scale) > maxWidth || (srcHeight / scale) > maxHeight) {
            if (powerOf2Scale) {
                scale *= 2;
            } else {
                scale += 1;
            }
        }
    
        return scale;
    }
    
    /**
     * Returns how many times the source exceeds the bitmap limit, rounded up per side, taking the
     * larger side. Example: 5000 wide against 2048 gives 3.
     */
    public static int a(e_2 srcSize) {
        final int srcWidth = srcSize.b();
        final int srcHeight = srcSize.a();
        final int targetWidth = a_5.b();
        final int targetHeight = a_5.a();
    
        final int widthScale = (int) Math.ceil((float) srcWidth / targetWidth);
        final int heightScale = (int) Math.ceil((float) srcHeight / targetHeight);
    
        return Math.max(widthScale, heightScale);
    }
}
