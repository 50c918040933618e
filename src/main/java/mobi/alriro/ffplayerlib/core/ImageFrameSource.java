package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import java.io.File;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.util.BitmapLoader;
import mobi.alriro.ffplayerlib.util.YuvFileCache;

/**
 * A photo played as a video: the image is decoded once, converted to a YUV 4:2:0 frame and kept
 * in YuvFileCache; every frame of the source is that image. It has no audio of its own, so its
 * sound comes from the audio tracks.
 */
public class ImageFrameSource extends VideoSource {
    /**
     * Longest side the image is decoded to.
     */
    private static final int MAX_SIZE = 1280;
    private static final float FRAME_RATE = 30f;

    private String cacheKey;
    private byte[] yuvFrame;

    public ImageFrameSource() {
        frameRate = FRAME_RATE;
        frameDurationMs = 1000.0 / FRAME_RATE;
        multiTrack = true;
        // A photo can be stretched to any length: one hour of frames.
        cachedFrameCount = Math.round(FRAME_RATE * 3600);
        cachedDuration = 3600 * 1000L;
    }

    public void setUri(String uri) {
        dataSource = uri;
    }

    /**
     * Decodes the image and stores it in the YUV cache; returns the cache file, or null when the
     * image cannot be read.
     */
    public synchronized String getCachePath() {
        if (dataSource == null) {
            return null;
        }
        Uri uri = dataSource.contains("://") ? Uri.parse(dataSource) : Uri.fromFile(new File(dataSource));
        Bitmap bitmap = BitmapLoader.loadBitmap(AppContextHolder.appContext, uri, MAX_SIZE);
        if (bitmap == null) {
            return null;
        }
        // I420 needs even sides, and YuvFileCache converts from RGB 565.
        int w = bitmap.getWidth() & ~1;
        int h = bitmap.getHeight() & ~1;
        if (w <= 0 || h <= 0) {
            bitmap.recycle();
            return null;
        }
        Bitmap even = Bitmap.createScaledBitmap(bitmap, w, h, true);
        Bitmap rgb = even.copy(Bitmap.Config.RGB_565, false);
        if (even != bitmap) {
            even.recycle();
        }
        bitmap.recycle();
        cacheKey = "img" + Integer.toHexString(dataSource.hashCode());
        String path = YuvFileCache.saveBitmap(cacheKey, rgb);
        rgb.recycle();
        if (path == null) {
            return null;
        }
        width = w;
        height = h;
        aspectRatio = (float) w / h;
        yuvFrame = null;
        opened = true;
        prepared = true;
        return path;
    }

    /**
     * Drops the decoded frame; it is read again from the cache when next needed.
     */
    public synchronized void resetDecoder() {
        yuvFrame = null;
    }

    @Override
    public synchronized boolean seekToFrame(int frameNumber) {
        return opened;
    }

    @Override
    public synchronized void feedVideoData(byte[][] yuvData) {
        if (yuvData == null || cacheKey == null) {
            return;
        }
        if (yuvFrame == null) {
            yuvFrame = YuvFileCache.loadFrame(cacheKey, new Point());
            if (yuvFrame == null) {
                return;
            }
        }
        int ySize = width * height;
        int uvSize = ySize / 4;
        copy(yuvFrame, 0, yuvData[0], ySize);
        copy(yuvFrame, ySize, yuvData[1], uvSize);
        copy(yuvFrame, ySize + uvSize, yuvData[2], uvSize);
    }

    private static void copy(byte[] src, int offset, byte[] dst, int length) {
        if (dst == null) {
            return;
        }
        int n = Math.min(Math.min(length, dst.length), src.length - offset);
        if (n > 0) {
            System.arraycopy(src, offset, dst, 0, n);
        }
    }
}
