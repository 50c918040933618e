package shadows;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stands in for the GL device behind android.opengl.GLSurfaceView. Robolectric has no EGL and no
 * surface, so GLSurfaceView's own render thread never calls its renderer. This shadow runs the
 * renderer on a thread of its own as that thread does on a device: onSurfaceCreated once the view
 * is shown with a size, onSurfaceChanged then and on each resize, onDrawFrame on requestRender
 * (or continuously in RENDERMODE_CONTINUOUSLY); the thread ends when the view leaves its window.
 * The renderer's GL calls draw nothing: Robolectric runs GLES20's native methods as no-ops.
 * robolectric.properties registers it, for the start command (LaunchApp) and the tests alike.
 */
@Implements(GLSurfaceView.class)
public class GLSurfaceViewRenderThread extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    /**
     * Null until setRenderer; a second call throws, so each view has a single render thread.
     */
    private GLSurfaceView.Renderer renderer;
    /**
     * Continuous by default, as on GLSurfaceView.
     */
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    /**
     * Starts dirty, so the first shown surface gets a frame.
     */
    private boolean dirty = true;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        if (this.renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        Thread thread = new Thread(this::render, "GLThread");
        // A daemon, so a thread left waiting does not keep the JVM running after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected synchronized void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        notifyAll();
    }

    @Implementation
    protected synchronized int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected synchronized void requestRender() {
        dirty = true;
        notifyAll();
    }

    private void render() {
        boolean attached = false;
        boolean created = false;
        int width = 0;
        int height = 0;
        try {
            while (true) {
                int w;
                int h;
                synchronized (this) {
                    // Waits, a 60 Hz frame at a time, for a shown surface and a reason to draw.
                    boolean waited = false;
                    while (true) {
                        // Latches true at the first attach; leaving the window after that ends the
                        // thread, while before it the thread keeps waiting.
                        attached |= view.isAttachedToWindow();
                        if (attached && !view.isAttachedToWindow()) {
                            return;
                        }
                        w = view.getWidth();
                        h = view.getHeight();
                        // Draws when shown with a size and dirty, not yet created or resized;
                        // continuous mode draws only after one wait, about 60 Hz, rather than
                        // spinning.
                        if (view.isShown() && w > 0 && h > 0 && (dirty || !created || w != width
                                || h != height || waited && renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                            break;
                        }
                        wait(16);
                        waited = true;
                    }
                    // Cleared under the lock, so a requestRender during the draw sets it again and
                    // is not lost.
                    dirty = false;
                }
                // Renderer calls run outside the lock, so requestRender and setRenderMode never
                // wait on a draw.
                if (!created) {
                    // GL and config are passed as null; the renderer must not use them.
                    renderer.onSurfaceCreated(null, null);
                    created = true;
                }
                if (w != width || h != height) {
                    renderer.onSurfaceChanged(null, w, h);
                    width = w;
                    height = h;
                }
                renderer.onDrawFrame(null);
            }
        } catch (InterruptedException e) {
            // The view's thread is ended.
        }
    }
}
