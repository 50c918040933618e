/*
 * Wraps a GPUImageRenderer, which starts with GPUImageNoFilter, and binds it to a GLSurfaceView
 * that redraws only on request. setFilter and setImage pass their work to the renderer, which
 * queues it for the GL thread. They then request a frame so that the queued work actually runs.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

/**
 * Joins a GPUImageRenderer to the GLSurfaceView it draws on: frames are drawn on request, and also
 * whenever a decoder has written a new frame into the renderer's surface texture.
 */
public class GPUImage {
    private final GPUImageRenderer mRenderer;
    private GLSurfaceView mGlSurfaceView;

    public GPUImage(final Context context) {
        mRenderer = new GPUImageRenderer(new GPUImageNoFilter());
        // Set before any surface texture exists, because the renderer attaches this listener to
        // each surface texture it creates later.
        mRenderer.setFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                requestRender();
            }
        });
    }

    public void setGLSurfaceView(final GLSurfaceView view) {
        mGlSurfaceView = view;
        // The client version must be set before setRenderer, and the render mode can only be set
        // after it.
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setRenderer(mRenderer);
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.requestRender();
    }

    public void requestRender() {
        // Null until setGLSurfaceView is called, so the request is dropped, but queued renderer
        // work still waits for the first frame that is drawn.
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    public GPUImageRenderer getRenderer() {
        return mRenderer;
    }

    public void setFilter(final GPUImageFilter filter) {
        mRenderer.setFilter(filter);
        requestRender();
    }

    public void setImage(final Bitmap bitmap) {
        mRenderer.setImage(bitmap, false);
        requestRender();
    }
}
