package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.normal.GPUImageExternalOES;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUVFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Runs its filters one after another: each pass but the last draws into its own framebuffer
 * texture, which is the next pass's input; the last pass draws into the framebuffer that was bound
 * when the group was drawn. Groups inside the group are flattened into their filters. A video
 * input filter (external texture or YUV planes) after the first pass does not read the pass before
 * it: it draws the group's input over that pass's output, e.g. the video over a background.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    /**
     * Filters as added; mMergedFilters is the flattened list that is actually drawn.
     */
    private final List<GPUImageFilter> mFilters = new ArrayList<GPUImageFilter>();
    private final List<GPUImageFilter> mMergedFilters = new ArrayList<GPUImageFilter>();
    /**
     * null while no framebuffers exist; the texture array is empty rather than null in that state.
     */
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures = new int[0];

    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;
    private final FloatBuffer mGLTextureFlipBuffer;

    public GPUImageFilterGroup() {
        mGLCubeBuffer = toBuffer(GPUImageRenderer.CUBE);
        mGLTextureBuffer = toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        mGLTextureFlipBuffer = toBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Direct memory in native byte order, four bytes per float, because GL reads the buffer
        // memory itself.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        mFilters.add(filter);
        // The merged list is rebuilt only here, so filters added to a nested group later appear
        // only after the next addFilter on this group.
        updateMergedFilters();
    }

    /**
     * The live list: a filter added through it is left out of the merged list and is never drawn.
     */
    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    /**
     * The filters as drawn, with nested groups replaced by their own filters.
     */
    private List<GPUImageFilter> getMergedFilters() {
        return mMergedFilters;
    }

    /**
     * One texture per pass except the last; empty before the output size is known.
     */
    public int[] getmFrameBufferTextures() {
        return mFrameBufferTextures;
    }

    private void updateMergedFilters() {
        mMergedFilters.clear();
        for (GPUImageFilter filter : mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                group.updateMergedFilters();
                mMergedFilters.addAll(group.getMergedFilters());
            } else {
                mMergedFilters.add(filter);
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // A filter already built (shared with an earlier group) keeps its program.
        for (GPUImageFilter filter : mFilters) {
            if (!filter.isInitialized()) {
                filter.init();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Framebuffers are freed before the children are destroyed.
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            // Every child is destroyed, including one shared with another group.
            filter.destroy();
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        if (mFrameBufferTextures.length > 0) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = new int[0];
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        if (mFrameBuffers != null) {
            destroyFramebuffers();
        }
        for (GPUImageFilter filter : mFilters) {
            // Children get the full size; every pass draws at the group's size.
            filter.onOutputSizeChanged(width, height);
        }
        // One framebuffer per layer except the last, e.g. three filters with a video input at
        // index 2 give 2 layers and 1 framebuffer; none for a single layer or a zero size.
        int passes = countLayers() - 1;
        if (passes > 0 && width > 0 && height > 0) {
            mFrameBuffers = new int[passes];
            mFrameBufferTextures = new int[passes];
            for (int i = 0; i < passes; i++) {
                OpenGlUtils.createFrameBuffer(width, height, mFrameBuffers, mFrameBufferTextures, i);
            }
        }
    }

    private static boolean isVideoInput(GPUImageFilter filter) {
        return filter instanceof GPUImageExternalOES || filter instanceof GPUImageYUV420PFilter
                || filter instanceof GPUImageYUVFilter;
    }

    /**
     * Passes that draw into a framebuffer of their own: all but video inputs drawn over another.
     */
    private int countLayers() {
        int layers = 0;
        for (int i = 0; i < mMergedFilters.size(); i++) {
            // The first filter is always a layer, even a video input, because it reads the
            // caller's texture.
            if (i == 0 || !isVideoInput(mMergedFilters.get(i))) {
                layers++;
            }
        }
        return layers;
    }

    /**
     * The first pass samples the caller's texture with the caller's buffers; later passes read the
     * previous framebuffer texture. Each framebuffer pass turns the picture upside down, so with an
     * even number of framebuffer passes (layers) the last one reads its input flipped.
     */
    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // Values queued on the group itself go to its own program, not to the one in use.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        // With more than one layer but no framebuffers yet (size unknown), nothing is drawn.
        if (!isInitialized() || mFrameBuffers == null && countLayers() > 1) {
            return;
        }
        int[] bound = new int[1];
        // The caller's framebuffer is remembered so the last layer draws into it.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int layers = countLayers();
        int layer = -1;
        int input = textureId;
        for (int i = 0; i < mMergedFilters.size(); i++) {
            GPUImageFilter filter = mMergedFilters.get(i);
            if (i > 0 && isVideoInput(filter)) {
                // Over the output of the pass before, in the same framebuffer.
                filter.onDraw(textureId, cubeBuffer, textureBuffer);
                continue;
            }
            if (layer >= 0) {
                // From the second layer on, the input is the texture the previous layer drew into.
                input = mFrameBufferTextures[layer];
            }
            layer++;
            boolean last = layer == layers - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? bound[0] : mFrameBuffers[layer]);
            if (!last) {
                // Framebuffers are cleared to transparent to remove the previous frame; the
                // caller's framebuffer is never cleared here.
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            if (layer == 0) {
                // Only the first layer uses the caller's buffers.
                filter.onDraw(input, cubeBuffer, textureBuffer);
            } else if (last) {
                // E.g. with 2 layers the flipped coordinates are used; with 3, the plain ones.
                filter.onDraw(input, mGLCubeBuffer, layers % 2 == 0 ? mGLTextureFlipBuffer : mGLTextureBuffer);
            } else {
                filter.onDraw(input, mGLCubeBuffer, mGLTextureBuffer);
            }
        }
    }
}
