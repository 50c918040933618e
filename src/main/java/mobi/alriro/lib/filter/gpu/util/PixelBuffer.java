package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Off-screen rendering: an EGL pbuffer surface of a fixed size, current on the thread that made
 * it. A renderer set on it draws one frame, which getBitmap reads back.
 */
public class PixelBuffer {
    protected final int mWidth;
    protected final int mHeight;
    protected GLSurfaceView.Renderer mRenderer;

    private final EGL10 mEGL;
    private final EGLDisplay mEGLDisplay;
    private final EGLContext mEGLContext;
    private final EGLSurface mEGLSurface;
    protected final GL10 mGL;

    public PixelBuffer(final int width, final int height) {
        mWidth = width;
        mHeight = height;
        mEGL = (EGL10) EGLContext.getEGL();
        mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The array receives the EGL major and minor version, which are not used.
        mEGL.eglInitialize(mEGLDisplay, new int[2]);
        EGLConfig config = chooseConfig();
        // Paired with 2 below, this attribute requests an OpenGL ES 2 context.
        int eglContextClientVersion = 0x3098;
        mEGLContext = mEGL.eglCreateContext(mEGLDisplay, config, EGL10.EGL_NO_CONTEXT,
                new int[]{eglContextClientVersion, 2, EGL10.EGL_NONE});
        mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, config,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        // Made current on the constructing thread. Every later call, including the renderer's,
        // must come from that thread.
        mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        mGL = (GL10) mEGLContext.getGL();
    }

    private EGLConfig chooseConfig() {
        // Depth and stencil are 0 because only colour is rendered.
        int[] attributes = new int[]{
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        // Only the first matching config is taken; with no match configs[0] stays null.
        mEGL.eglChooseConfig(mEGLDisplay, attributes, configs, 1, new int[1]);
        return configs[0];
    }

    /**
     * Builds the renderer's filter on this surface and gives it the surface size.
     */
    public void setRenderer(final GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
        // Same order as GLSurfaceView uses: created, then changed. The EGLConfig passed is null.
        mRenderer.onSurfaceCreated(mGL, null);
        mRenderer.onSurfaceChanged(mGL, mWidth, mHeight);
    }

    /**
     * Draws a frame (twice, so that work the renderer queued on the first is shown) and returns
     * it; null without a renderer.
     */
    public Bitmap getBitmap() {
        if (mRenderer == null) {
            return null;
        }
        mRenderer.onDrawFrame(mGL);
        mRenderer.onDrawFrame(mGL);
        // GL's RGBA byte order matches ARGB_8888's memory layout, so bytes are copied as they are.
        // Rows stay bottom first, so the bitmap's top row is the frame's bottom row.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(readPixels(IntBuffer.allocate(mWidth * mHeight)));
        return bitmap;
    }

    /**
     * The bound framebuffer's RGBA pixels, first row of the buffer = bottom row of the frame.
     */
    protected IntBuffer readPixels(IntBuffer pixels) {
        // Position 0 so glReadPixels writes from the start, and reset again afterwards so the
        // caller reads from the start.
        pixels.position(0);
        // Reads whichever framebuffer is bound when the renderer returns.
        mGL.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        pixels.position(0);
        return pixels;
    }

    /**
     * Frees the surface and its context, with every texture and program still in it.
     */
    public void destroy() {
        // Unbound first so the destroy calls free the surface and context now, not when they stop
        // being current.
        mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
        mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
        mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
        mEGL.eglTerminate(mEGLDisplay);
    }
}
