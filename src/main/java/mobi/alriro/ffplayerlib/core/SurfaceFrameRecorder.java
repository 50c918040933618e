/*
 * Feeds a video encoder through its input surface instead of byte buffers. renderFrame draws each
 * bitmap onto the surface, queues that frame's time in microseconds, posts the canvas and drains
 * the encoder. outputTime then hands those times out first in, first out, so the nth encoded frame
 * gets the time of the nth drawn frame. startVideoInput has to run before renderFrame can succeed.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayDeque;

/**
 * A MediaEncoder2 that draws each frame bitmap onto the encoder's input surface instead of
 * converting it to YUV. The surface stamps frames itself, so the encoded frames are given the
 * times of the frames drawn, in order.
 */
public class SurfaceFrameRecorder extends MediaEncoder2 {
    /**
     * Made by startVideoInput; while it is null, renderFrame returns false.
     */
    private Surface inputSurface;
    /**
     * Times of drawn frames not yet matched to encoder output; renderFrame and outputTime both
     * touch it, so each access locks on the queue.
     */
    private final ArrayDeque<Long> frameTimes = new ArrayDeque<>();
    private final Rect frameRect;

    public SurfaceFrameRecorder(int width, int height, int frameRate, int sampleRate, int bitRate) {
        super(width, height, frameRate, sampleRate, bitRate);
        // Covers the whole encoder frame, so drawBitmap scales any bitmap to it: a 640x360 bitmap
        // is doubled in a 1280x720 encoder.
        frameRect = new Rect(0, 0, width, height);
    }

    @Override
    protected int colorFormat() {
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    }

    @Override
    protected void startVideoInput() throws IOException {
        inputSurface = videoEncoder.createInputSurface();
    }

    @Override
    public boolean renderFrame(Bitmap bitmap, long timeMs) {
        if (videoEncoder == null || inputSurface == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try {
            // From API 23 the canvas is hardware accelerated; older systems lock the whole surface
            // in software.
            Canvas canvas = Build.VERSION.SDK_INT >= 23 ? inputSurface.lockHardwareCanvas() : inputSurface.lockCanvas(null);
            canvas.drawBitmap(bitmap, null, frameRect, null);
            synchronized (frameTimes) {
                // Queued before the frame is posted, so the time is already waiting when the
                // encoded frame comes out; 40 ms becomes 40000 µs.
                frameTimes.add(timeMs * 1000);
            }
            inputSurface.unlockCanvasAndPost(canvas);
            // Pulls pending output without ending the stream.
            drainVideo(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected long outputTime(long timeUs) {
        synchronized (frameTimes) {
            Long t = frameTimes.poll();
            // If more frames come out than were drawn, the encoder's own time is kept.
            return t != null ? t : timeUs;
        }
    }

    @Override
    protected void endVideoInput() {
        // With surface input, the end of the stream is signalled on the encoder, not through an
        // input buffer.
        videoEncoder.signalEndOfInputStream();
    }

    @Override
    public void release() {
        super.release();
        // Nulled after release, so later renderFrame calls return false.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
