package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Draws the current filter over the whole output. The input is a bitmap set with setImage or,
 * without one, the external texture behind the surface texture that a decoder writes frames into.
 * While a transition is set, the "from" picture (the trans texture drawn through the transition's
 * filter group) and the current picture are drawn into two framebuffers and the transition filter
 * mixes them. Everything that needs GL is queued and runs on the GL thread at the next frame.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    /**
     * Called on the GL thread from a queued task.
     */
    public interface CreateTextureListener {
        void onCreate(int textureId, SurfaceTexture surfaceTexture);
    }

    /**
     * Both are called on the GL thread, after the current filter has been built or resized.
     */
    public interface SurfaceChangeListener {
        void onSurfaceChanged();

        void onSurfaceCreated();
    }

    /**
     * Two floats per corner (bottom-left, bottom-right, top-left, top-right), covering the whole
     * clip space.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private GPUImageFilter mFilter;
    /**
     * Filled from any thread under its own lock; emptied only on the GL thread in onDrawFrame.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    private final FloatBuffer mGLCubeBuffer;
    /**
     * setRotation builds a new buffer and then swaps the reference, so a frame reads either the
     * old or the new coordinates, never a half-written set.
     */
    private volatile FloatBuffer mGLTextureBuffer;

    private int mGLTextureId = OpenGlUtils.NO_TEXTURE;
    private int mImageWidth;
    private int mImageHeight;
    private int mOutputWidth;
    private int mOutputHeight;
    /**
     * 0 is the window's framebuffer.
     */
    private int mDefaultFrameBuffer = 0;

    private int mSurfaceTextureID = OpenGlUtils.NO_TEXTURE;
    private SurfaceTexture mSurfaceTexture;
    private int mTransTextureId = OpenGlUtils.NO_TEXTURE;
    private SurfaceTexture mTransSurfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener;

    private volatile GPUImageTransitionFilter mTransitionFilter;
    private volatile GPUImageFilterGroup mTransitionGroup;
    private int[] mTransFrameBuffers;
    private int[] mTransFrameTextures;
    private int mTransWidth;
    private int mTransHeight;

    private CreateTextureListener mCreateTextureListener;
    private SurfaceChangeListener mSurfaceChangeListener;

    public GPUImageRenderer(final GPUImageFilter filter) {
        mFilter = filter;
        // 4 bytes per float. GL reads vertex data from a direct buffer in native byte order.
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(CUBE).position(0);
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onSurfaceCreated(final GL10 unused, final EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // A new GL context starts here. Only the current filter is built now; later ones are built
        // by setFilter.
        mFilter.init();
        if (mSurfaceChangeListener != null) {
            mSurfaceChangeListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The filter's program is made current before it is told the new size.
        GLES20.glUseProgram(mFilter.getProgram());
        mFilter.onOutputSizeChanged(width, height);
        if (mSurfaceChangeListener != null) {
            mSurfaceChangeListener.onSurfaceChanged();
        }
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mDefaultFrameBuffer);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued tasks run before latching and drawing, so a filter, image or texture set since
        // the last frame is already in effect.
        runAll();
        latestFrame(mSurfaceTexture);
        // The trans texture is latched every frame too, so it shows its newest frame when a
        // transition starts.
        latestFrame(mTransSurfaceTexture);
        // The volatile fields are read once, so releaseTransition on another thread cannot null
        // one between the check and the draw.
        GPUImageTransitionFilter transition = mTransitionFilter;
        GPUImageFilterGroup from = mTransitionGroup;
        if (transition != null && from != null) {
            drawTransition(transition, from);
        } else {
            mFilter.onDraw(getInputTexture(), mGLCubeBuffer, mGLTextureBuffer);
        }
    }

    /**
     * The lock is held only while one task is taken. A task that queues another, such as the
     * delete queued by releaseTexture, has it run in the same pass.
     */
    private void runAll() {
        while (true) {
            Runnable task;
            synchronized (mRunOnDraw) {
                if (mRunOnDraw.isEmpty()) {
                    return;
                }
                task = mRunOnDraw.removeFirst();
            }
            task.run();
        }
    }

    /**
     * Latches the newest decoded frame; a surface texture already released is skipped.
     */
    private static void latestFrame(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            return;
        }
        try {
            surfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            // Released or detached while a frame was queued: nothing new to show.
        }
    }

    private int getInputTexture() {
        // While a bitmap texture exists it is drawn instead of the surface texture.
        return mGLTextureId != OpenGlUtils.NO_TEXTURE ? mGLTextureId : mSurfaceTextureID;
    }

    private void drawTransition(GPUImageTransitionFilter transition, GPUImageFilterGroup from) {
        // setTransition may be called off the GL thread, so the filters are built here, at their
        // first draw.
        if (!transition.isInitialized()) {
            transition.init();
            transition.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        }
        if (!from.isInitialized()) {
            from.init();
            from.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        }
        // Two offscreen targets at output size, made again whenever the output size changes.
        if (mTransFrameBuffers == null || mTransWidth != mOutputWidth || mTransHeight != mOutputHeight) {
            deleteTransFramebuffers();
            mTransFrameBuffers = new int[2];
            mTransFrameTextures = new int[2];
            for (int i = 0; i < 2; i++) {
                OpenGlUtils.createFrameBuffer(mOutputWidth, mOutputHeight, mTransFrameBuffers, mTransFrameTextures, i);
            }
            mTransWidth = mOutputWidth;
            mTransHeight = mOutputHeight;
        }
        // Target 0 holds the "from" picture and target 1 the current one; the transition gets them
        // as its first and second input.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTransFrameBuffers[0]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        from.onDraw(mTransTextureId, mGLCubeBuffer, mGLTextureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTransFrameBuffers[1]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mFilter.onDraw(getInputTexture(), mGLCubeBuffer, mGLTextureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mDefaultFrameBuffer);
        // Must be set before onDraw, which samples it as the second input.
        transition.filterSourceTexture2 = mTransFrameTextures[1];
        transition.onDraw(mTransFrameTextures[0], mGLCubeBuffer, mGLTextureBuffer);
    }

    private void deleteTransFramebuffers() {
        if (mTransFrameBuffers != null) {
            GLES20.glDeleteTextures(2, mTransFrameTextures, 0);
            GLES20.glDeleteFramebuffers(2, mTransFrameBuffers, 0);
            mTransFrameBuffers = null;
            mTransFrameTextures = null;
        }
    }

    /**
     * The filter replaces the current one at the next frame and is built then if needed; the old
     * filter stays as it is, its owner releases it.
     */
    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread. The previous filter is neither destroyed nor reused here.
                mFilter = filter;
                if (!mFilter.isInitialized()) {
                    mFilter.init();
                }
                GLES20.glUseProgram(mFilter.getProgram());
                // The current output size is passed on; before the first onSurfaceChanged this is
                // 0 x 0.
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }

    /**
     * Shows the bitmap instead of the surface texture, until deleteImage; recycles it once
     * uploaded when recycle is set.
     */
    public void setImage(final Bitmap bitmap, final boolean recycle) {
        // A null bitmap is ignored, and so is one recycled before the task runs.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (bitmap.isRecycled()) {
                    return;
                }
                // On a size change the old texture is deleted first, so loadTexture is handed
                // NO_TEXTURE, not a texture of the wrong size.
                if (bitmap.getWidth() != mImageWidth || bitmap.getHeight() != mImageHeight) {
                    deleteImageTexture();
                }
                mGLTextureId = OpenGlUtils.loadTexture(bitmap, mGLTextureId, recycle);
                mImageWidth = bitmap.getWidth();
                mImageHeight = bitmap.getHeight();
            }
        });
    }

    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                deleteImageTexture();
            }
        });
    }

    private void deleteImageTexture() {
        if (mGLTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
            mGLTextureId = OpenGlUtils.NO_TEXTURE;
        }
        mImageWidth = 0;
        mImageHeight = 0;
    }

    /**
     * Turns and mirrors how the input is read, e.g. ROTATION_90 for a portrait phone video.
     */
    public void setRotation(final Rotation rotation, final boolean flipHorizontal,
                            final boolean flipVertical) {
        // A fresh buffer is filled each time rather than the old one edited, since the GL thread
        // may be reading it.
        float[] coords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords).position(0);
        mGLTextureBuffer = buffer;
    }

    /**
     * Makes a new external texture and surface texture for a decoder at the next frame, and hands
     * both to the create-texture listener. The previous one is released unless it is the trans
     * texture.
     */
    public void createSurfaceTexture() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A surface texture that is also the trans texture is kept alive for the
                // transition.
                if (mSurfaceTexture != null && mSurfaceTexture != mTransSurfaceTexture) {
                    mSurfaceTexture.release();
                    GLES20.glDeleteTextures(1, new int[]{mSurfaceTextureID}, 0);
                }
                mSurfaceTextureID = OpenGlUtils.createOESTexture();
                mSurfaceTexture = new SurfaceTexture(mSurfaceTextureID);
                // The frame listener is read when this task runs, so it must be set before.
                mSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);
                if (mCreateTextureListener != null) {
                    mCreateTextureListener.onCreate(mSurfaceTextureID, mSurfaceTexture);
                }
            }
        });
    }

    /**
     * The fields are cleared at once on the calling thread; the surface texture is released now
     * and the GL texture deleted at the next frame.
     */
    public void releaseSurfaceTexture() {
        final SurfaceTexture surfaceTexture = mSurfaceTexture;
        final int textureId = mSurfaceTextureID;
        mSurfaceTexture = null;
        mSurfaceTextureID = OpenGlUtils.NO_TEXTURE;
        // A texture shared with the trans slot is left alone.
        if (surfaceTexture != mTransSurfaceTexture) {
            releaseTexture(surfaceTexture, textureId);
        }
    }

    /**
     * Makes the trans ("from") texture at the next frame; listener may be null.
     */
    public void createFromSurfaceTexture(final CreateTextureListener listener) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A trans texture that is also the current texture is kept alive.
                if (mTransSurfaceTexture != null && mTransSurfaceTexture != mSurfaceTexture) {
                    releaseTexture(mTransSurfaceTexture, mTransTextureId);
                }
                mTransTextureId = OpenGlUtils.createOESTexture();
                mTransSurfaceTexture = new SurfaceTexture(mTransTextureId);
                mTransSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);
                if (listener != null) {
                    listener.onCreate(mTransTextureId, mTransSurfaceTexture);
                }
            }
        });
    }

    public void releaseFromSurfaceTexture() {
        final SurfaceTexture surfaceTexture = mTransSurfaceTexture;
        final int textureId = mTransTextureId;
        mTransSurfaceTexture = null;
        mTransTextureId = OpenGlUtils.NO_TEXTURE;
        if (surfaceTexture != mSurfaceTexture) {
            releaseTexture(surfaceTexture, textureId);
        }
    }

    /**
     * release happens on the calling thread; deleting the texture needs GL, so it is queued.
     */
    private void releaseTexture(SurfaceTexture surfaceTexture, final int textureId) {
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                }
            });
        }
    }

    /**
     * The current texture becomes the trans one, holding the last frame of the part that ends,
     * and the trans texture becomes the one the next part is decoded into.
     */
    public synchronized void swapTransTexture() {
        // Only references are swapped; no GL object is made or freed.
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        int textureId = mSurfaceTextureID;
        mSurfaceTexture = mTransSurfaceTexture;
        mSurfaceTextureID = mTransTextureId;
        mTransSurfaceTexture = surfaceTexture;
        mTransTextureId = textureId;
    }

    /**
     * From the next frame on, draws the transition from the trans texture (through group) to the
     * current picture.
     */
    public void setTransition(GPUImageTransitionFilter transitionFilter, GPUImageFilterGroup group) {
        // A transition is drawn only while both this group and the filter are non-null.
        mTransitionGroup = group;
        mTransitionFilter = transitionFilter;
    }

    public void releaseTransition() {
        // The fields are cleared at once, so the next frame draws normally. destroy and the
        // framebuffer deletion need GL and are queued. The group is not destroyed here.
        final GPUImageTransitionFilter transition = mTransitionFilter;
        mTransitionFilter = null;
        mTransitionGroup = null;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (transition != null && transition.isInitialized()) {
                    transition.destroy();
                }
                deleteTransFramebuffers();
            }
        });
    }

    public GPUImageTransitionFilter getTransitionFilter() {
        return mTransitionFilter;
    }

    /**
     * Sets the field directly, without releasing the previous texture.
     */
    public void setTransTextureId(int textureId) {
        mTransTextureId = textureId;
    }

    /**
     * Sets the field directly, without releasing the previous surface texture.
     */
    public void setTransSurfaceTexture(SurfaceTexture surfaceTexture) {
        mTransSurfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getTransSurfaceTexture() {
        return mTransSurfaceTexture;
    }

    public int getSurfaceTextureID() {
        return mSurfaceTextureID;
    }

    public SurfaceTexture getmSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Framebuffer that frames are drawn into instead of the window (0).
     */
    public void setDefaultFrameBuffer(int frameBuffer) {
        mDefaultFrameBuffer = frameBuffer;
    }

    public void setCreateTextureListener(CreateTextureListener listener) {
        mCreateTextureListener = listener;
    }

    public void setSurfaceChangeListener(SurfaceChangeListener listener) {
        mSurfaceChangeListener = listener;
    }

    /**
     * Told whenever a decoder has written a new frame into one of the surface textures.
     */
    public void setFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        mFrameAvailableListener = listener;
    }

    /**
     * May be called from any thread. Tasks run in order on the GL thread at the start of the next
     * frame, which in RENDERMODE_WHEN_DIRTY only comes after a requestRender.
     */
    public void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
