/*
 * Stand-in for the libyuv JNI wrapper (a native library not on Maven Central): the conversions its
 * callers use, computed in Java. RGB565 pixels are little-endian 16-bit words as Android's
 * Bitmap.copyPixelsToBuffer gives them; YUV is BT.601 limited range, I420 planes stored Y, U, V.
 * The chroma planes are (width / 2) x (height / 2), so a frame fits the width * height * 3 / 2
 * bytes its callers give it also when a side is odd; an odd last row or column shares the chroma
 * of the one before it.
 */
package com.libyuv.util;

public class YuvUtil {

    /** Converts RGB565 pixels (rows rowBytes apart) to I420; chroma is the 2x2 block average. */
    public static void rgb565ToI420(byte[] rgb565, byte[] i420, int rowBytes, int width, int height) {
        // libyuv rounds chroma sides up to (width + 1) / 2. For an odd side, a buffer laid out by
        // libyuv keeps U and V at other offsets than here.
        int chromaWidth = width / 2;
        int uOffset = width * height;
        int vOffset = uOffset + chromaWidth * (height / 2);
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                int sumR = 0, sumG = 0, sumB = 0, n = 0;
                for (int dy = 0; dy < 2 && y + dy < height; dy++) {
                    for (int dx = 0; dx < 2 && x + dx < width; dx++) {
                        int p = rowBytes * (y + dy) + 2 * (x + dx);
                        int pixel = (rgb565[p] & 0xff) | (rgb565[p + 1] & 0xff) << 8;
                        int r = (pixel >> 11 & 0x1f) * 255 / 31;
                        int g = (pixel >> 5 & 0x3f) * 255 / 63;
                        int b = (pixel & 0x1f) * 255 / 31;
                        i420[width * (y + dy) + x + dx] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                        sumR += r;
                        sumG += g;
                        sumB += b;
                        n++;
                    }
                }
                if (x / 2 >= chromaWidth || y / 2 >= height / 2) {
                    continue;
                }
                int r = sumR / n, g = sumG / n, b = sumB / n;
                int c = chromaWidth * (y / 2) + x / 2;
                i420[uOffset + c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                i420[vOffset + c] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
    }

    /** Converts I420 to packed RGB565 (rows width * 2 bytes apart). */
    public static void I420Torgb565(byte[] i420, byte[] rgb565, int width, int height) {
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        int uOffset = width * height;
        int vOffset = uOffset + chromaWidth * chromaHeight;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = chromaWidth * Math.min(y / 2, chromaHeight - 1) + Math.min(x / 2, chromaWidth - 1);
                int yy = 298 * ((i420[width * y + x] & 0xff) - 16);
                int u = (i420[uOffset + c] & 0xff) - 128;
                int v = (i420[vOffset + c] & 0xff) - 128;
                int r = clamp((yy + 409 * v + 128) >> 8);
                int g = clamp((yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((yy + 516 * u + 128) >> 8);
                int pixel = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
                int p = 2 * (width * y + x);
                rgb565[p] = (byte) pixel;
                rgb565[p + 1] = (byte) (pixel >> 8);
            }
        }
    }

    /**
     * Scales the I420 planes y, u, v of a srcWidth x srcHeight frame into dst (one I420 buffer of
     * dstWidth x dstHeight), nearest sample; filterMode 0 asks for no filtering, the only mode used.
     */
    public static void compressI420(byte[] y, byte[] u, byte[] v, int srcWidth, int srcHeight,
                                    byte[] dst, int dstWidth, int dstHeight, int filterMode) {
        int dstChromaWidth = dstWidth / 2;
        int dstChromaHeight = dstHeight / 2;
        scalePlane(y, srcWidth, srcHeight, dst, 0, dstWidth, dstHeight);
        int uOffset = dstWidth * dstHeight;
        int srcChromaWidth = srcWidth / 2;
        int srcChromaHeight = srcHeight / 2;
        scalePlane(u, srcChromaWidth, srcChromaHeight, dst, uOffset, dstChromaWidth, dstChromaHeight);
        scalePlane(v, srcChromaWidth, srcChromaHeight, dst, uOffset + dstChromaWidth * dstChromaHeight,
                dstChromaWidth, dstChromaHeight);
    }

    private static void scalePlane(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstOffset,
                                   int dstWidth, int dstHeight) {
        for (int y = 0; y < dstHeight; y++) {
            int sy = (int) ((long) y * srcHeight / dstHeight);
            for (int x = 0; x < dstWidth; x++) {
                int sx = (int) ((long) x * srcWidth / dstWidth);
                dst[dstOffset + dstWidth * y + x] = src[srcWidth * sy + sx];
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
