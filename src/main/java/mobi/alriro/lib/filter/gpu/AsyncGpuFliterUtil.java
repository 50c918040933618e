package mobi.alriro.lib.filter.gpu;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;
import mobi.alriro.lib.filter.gpu.util.PixelBuffer;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * Applies a filter to a bitmap off screen, on the calling thread (which must not have a GL context
 * of its own current).
 */
public class AsyncGpuFliterUtil {

    private AsyncGpuFliterUtil() {
    }

    /**
     * A new bitmap of the same size with the filter applied; the source is recycled when recycle
     * is set. The filter's GL objects are freed afterwards, it is built again when next drawn.
     */
    public static Bitmap filter(Bitmap bitmap, GPUImageFilter filter, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A new renderer per call, so calls share no renderer state.
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        // Pixels are read back bottom row first, so the picture is drawn upside down.
        renderer.setRotation(Rotation.NORMAL, false, true);
        // The second input is flipped the same way, or it would come out inverted against the
        // first.
        filterSetRotation(filter);
        renderer.setImage(bitmap, recycle);
        PixelBuffer buffer = new PixelBuffer(width, height);
        // The finally block frees the filter's GL objects and the pixel buffer even when drawing
        // or reading fails.
        try {
            buffer.setRenderer(renderer);
            return buffer.getBitmap();
        } finally {
            filter.destroy();
            buffer.destroy();
        }
    }

    /**
     * Turns a two-input filter's second picture upside down too, to match off-screen drawing.
     */
    public static void filterSetRotation(GPUImageFilter filter) {
        // Other filters have one input, whose flip the renderer already handles.
        if (filter instanceof GPUImageTwoInputFilter) {
            ((GPUImageTwoInputFilter) filter).setRotation(Rotation.NORMAL, false, true);
        }
    }
}
