package mobi.alriro.lib.filter.gpu.util;

import java.nio.IntBuffer;

/**
 * A pixel buffer drawn into frame after frame: each renderInBuffer draws the renderer's next frame
 * and returns its pixels in one buffer that is reused, so the caller copies them out before the
 * next call.
 */
public class ReusablePixelBuffer extends PixelBuffer {
    private IntBuffer mPixels;

    public ReusablePixelBuffer(final int width, final int height) {
        super(width, height);
    }

    /**
     * The frame's RGBA pixels, bottom row first; null without a renderer.
     */
    public IntBuffer renderInBuffer() {
        if (mRenderer == null) {
            return null;
        }
        // One draw per call, unlike getBitmap's two, so each call advances the renderer by exactly
        // one frame.
        mRenderer.onDrawFrame(mGL);
        if (mPixels == null) {
            // Allocated on first use at the fixed size, then reused for every frame.
            mPixels = IntBuffer.allocate(mWidth * mHeight);
        }
        return readPixels(mPixels);
    }
}
