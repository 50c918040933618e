/*
 * An inflatable GLSurfaceView that creates its own GPUImage in the constructor and hands itself
 * over as the target view, so a filter can be set right after inflation and is drawn once GL is
 * ready.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * A GLSurfaceView that shows its GPUImage's renderer output.
 */
public class GPUImageView extends GLSurfaceView {
    public GPUImage mGPUImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(context);
        mGPUImage.setGLSurfaceView(this);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
    }
}
