package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageExternalOES;
import mobi.alriro.lib.filter.gpu.normal.GPUImageVideoBgFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;

/**
 * Puts the video frame on the canvas of a GPUImageRenderer: it builds the filter group the
 * renderer draws (background, the frame input, the part's filters, the timeline effect and the
 * vignette) and places the frame with the part's crop and transform. The frame comes either from
 * the renderer's surface texture (hardware decoding) or as YUV planes (software decoding). Each
 * new group is handed to the FilterListener, which sets it on the renderer or the view.
 */
public class FilterPlayer {

    public interface FilterListener {
        void onFilterChanged(GPUImageFilter filter);
    }

    private final GPUImageRenderer renderer;
    /**
     * Turns the output upside down, for output that is read back from a pixel buffer.
     */
    private final boolean flipOutput;
    private final FilterListener listener;

    private final GPUImageExternalOES textureInput = new GPUImageExternalOES();
    /**
     * The planes are held in textures on units 5 to 7. Other filters in the same group must not
     * bind these units.
     */
    private final GPUImageYUV420PFilter yuvInput = new GPUImageYUV420PFilter(
            GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, 5, 6, 7);
    private boolean yuvMode;

    private GPUImageVideoBgFilter backgroundFilter;
    private Bitmap background;
    private boolean blurBackground;
    private GPUImageFilter videoFilter;
    private GPUImageFilter effectFilter;
    private GPUImageVignetteFilter vignetteFilter;
    private GPUImageFilterGroup filterGroup;

    /**
     * Starting at 1 keeps the divisions in updateTransform away from zero before setVideoInfo is
     * called.
     */
    private float videoWidth = 1, videoHeight = 1, canvasWidth = 1, canvasHeight = 1;
    private int sourceRotate, partRotate;
    private boolean mirror, flip;
    private float scaleCrop = 1, translateXCrop, translateYCrop, rotateZCrop, rotateXCrop, rotateYCrop;
    private float translateXVideo, translateYVideo, scaleVideo = 1, rotateVideo;
    private final float[] cropMatrix = new float[16];
    private final float[] videoMatrix = new float[16];
    private final float[] matrix = new float[16];
    private int cropLineMode;

    public FilterPlayer(GPUImageRenderer renderer, FilterListener listener) {
        this(renderer, false, listener);
    }

    public FilterPlayer(GPUImageRenderer renderer, boolean flipOutput, FilterListener listener) {
        this.renderer = renderer;
        this.flipOutput = flipOutput;
        this.listener = listener;
        Matrix.setIdentityM(cropMatrix, 0);
        Matrix.setIdentityM(videoMatrix, 0);
        Matrix.setIdentityM(matrix, 0);
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    public GPUImageFilterGroup getFilterGroup() {
        return filterGroup;
    }

    /**
     * Sizes of the video and the canvas, the rotations of the source and the part, and the part's
     * mirror and flip.
     */
    public void setVideoInfo(float videoWidth, float videoHeight, float canvasWidth, float canvasHeight,
                             int sourceRotate, int partRotate, boolean mirror, boolean flip) {
        // Sizes of zero or less become 1, for the same reason.
        this.videoWidth = videoWidth > 0 ? videoWidth : 1;
        this.videoHeight = videoHeight > 0 ? videoHeight : 1;
        this.canvasWidth = canvasWidth > 0 ? canvasWidth : 1;
        this.canvasHeight = canvasHeight > 0 ? canvasHeight : 1;
        this.sourceRotate = sourceRotate;
        this.partRotate = partRotate;
        this.mirror = mirror;
        this.flip = flip;
        // Only setVideoInfo rebuilds the matrix. After setCrop or setVideoTransform, call
        // updateCrop and then updateTransform.
        updateTransform();
    }

    /**
     * Crop of the part: its scale, its offset in canvas halves, and its rotations in degrees.
     */
    public void setCrop(float scale, float translateX, float translateY, float rotateZ, float rotateX, float rotateY) {
        // A zero scale would collapse the frame, so it becomes 1.
        scaleCrop = scale != 0 ? scale : 1;
        translateXCrop = translateX;
        translateYCrop = translateY;
        rotateZCrop = rotateZ;
        rotateXCrop = rotateX;
        rotateYCrop = rotateY;
    }

    /**
     * Placement of the video on the canvas: offset in canvas halves, scale and rotation in degrees.
     */
    public void setVideoTransform(float translateX, float translateY, float scale, float rotate) {
        translateXVideo = translateX;
        translateYVideo = translateY;
        scaleVideo = scale != 0 ? scale : 1;
        rotateVideo = rotate;
    }

    public void updateCrop() {
        Matrix.setIdentityM(cropMatrix, 0);
        // With these calls a vertex is scaled first, then rotated about Y, X and Z, and translated
        // last.
        Matrix.translateM(cropMatrix, 0, translateXCrop, translateYCrop, 0);
        Matrix.rotateM(cropMatrix, 0, rotateZCrop, 0, 0, 1);
        Matrix.rotateM(cropMatrix, 0, rotateXCrop, 1, 0, 0);
        Matrix.rotateM(cropMatrix, 0, rotateYCrop, 0, 1, 0);
        Matrix.scaleM(cropMatrix, 0, scaleCrop, scaleCrop, 1);
    }

    /**
     * Builds the matrix that takes the full-screen quad to the frame's place on the canvas and
     * gives it to the input filters.
     */
    public void updateTransform() {
        Matrix.setIdentityM(videoMatrix, 0);
        // Offsets in canvas halves become pixels. For example, 0.5 on a 1080 wide canvas gives
        // 270.
        Matrix.translateM(videoMatrix, 0, translateXVideo * canvasWidth / 2, translateYVideo * canvasHeight / 2, 0);
        Matrix.rotateM(videoMatrix, 0, rotateVideo, 0, 0, 1);
        Matrix.scaleM(videoMatrix, 0, scaleVideo, scaleVideo, 1);

        // In canvas pixels: the rotated frame is fitted inside the canvas, then cropped and placed.
        int rotation = sourceRotate + partRotate;
        // Rotations come in quarter turns, and an odd number of them swaps width and height. 90,
        // 270 and -90 count as turned; 180 does not.
        boolean turned = (rotation / 90) % 2 != 0;
        float rw = turned ? videoHeight : videoWidth;
        float rh = turned ? videoWidth : videoHeight;
        // Fit factor: a 1920×1080 frame turned 90° on a 1080×1920 canvas gives k = 1.
        float k = Math.min(canvasWidth / rw, canvasHeight / rh);
        float[] m = new float[16];
        float[] t = new float[16];
        Matrix.setIdentityM(m, 0);
        // Pixels to clip space: half the canvas maps to 1. y is negated for flipOutput.
        Matrix.scaleM(m, 0, 2 / canvasWidth, (flipOutput ? -2 : 2) / canvasHeight, 1);
        Matrix.multiplyMM(t, 0, m, 0, videoMatrix, 0);
        // The crop offset is changed to pixels on a copy, so cropMatrix keeps canvas halves for
        // the next call.
        float[] crop = cropMatrix.clone();
        crop[12] *= canvasWidth / 2;
        crop[13] *= canvasHeight / 2;
        Matrix.multiplyMM(m, 0, t, 0, crop, 0);
        Matrix.rotateM(m, 0, -rotation, 0, 0, 1);
        // The unit quad is scaled to half the fitted frame. With k = 1 a 1920×1080 frame spans 960
        // by 540 pixels each way; mirror and flip negate an axis.
        Matrix.scaleM(m, 0, (mirror ? -1 : 1) * videoWidth * k / 2, (flip ? -1 : 1) * videoHeight * k / 2, 1);
        System.arraycopy(m, 0, matrix, 0, 16);
        textureInput.setTransform(matrix);
        yuvInput.setTransform(matrix);
    }

    /**
     * Scale the crop needs so that the rotated frame covers the whole canvas.
     */
    public float getAutoScaleCrop() {
        // Uses the same turn rule as updateTransform.
        boolean turned = ((sourceRotate + partRotate) / 90) % 2 != 0;
        float frameAspect = turned ? videoHeight / videoWidth : videoWidth / videoHeight;
        float canvasAspect = canvasWidth / canvasHeight;
        // For example, a 1920×1080 frame, not turned, on a 1080×1920 canvas: 1.778 / 0.5625 gives
        // about 3.16.
        return Math.max(frameAspect / canvasAspect, canvasAspect / frameAspect);
    }

    /**
     * Texture coordinates beyond these fractions of the decoded frame are padding and are not shown.
     */
    public void setValidWidthScale(float scale) {
        textureInput.setValidWidthPixelRange(scale);
    }

    public void setValidHeightScale(float scale) {
        textureInput.setValidHeightPixelRange(scale);
    }

    /**
     * 1 shows the crop guide, 0 hides it.
     */
    public void setCropLineMode(int mode) {
        cropLineMode = mode;
    }

    public void setVideoFilter(GPUImageFilter filter) {
        videoFilter = filter;
        buildFilterGroup();
    }

    public void setEffectFilter(GPUImageFilter filter) {
        // Setting the same filter again does not rebuild the group, while setVideoFilter always
        // does.
        if (effectFilter != filter) {
            effectFilter = filter;
            buildFilterGroup();
        }
    }

    public void setUseVignetteFilter(boolean use) {
        // The group is rebuilt only when the vignette is switched on or off.
        if (use == (vignetteFilter != null)) {
            return;
        }
        vignetteFilter = use ? new GPUImageVignetteFilter(0.3f) : null;
        buildFilterGroup();
    }

    /**
     * The image shown around the frame; the player owns it from here on.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        // The old bitmap is recycled unless the same object is passed again. Callers must not draw
        // it afterwards.
        if (background != null && background != bitmap && !background.isRecycled()) {
            background.recycle();
        }
        background = bitmap;
        buildFilterGroup();
    }

    /**
     * With a blurred background the frame itself fills the canvas behind it, so no image is drawn.
     */
    public void setBlurBackground(boolean blur) {
        blurBackground = blur;
        buildFilterGroup();
    }

    /**
     * Takes the next frames from the renderer's surface texture.
     */
    public void resetTexture() {
        if (yuvMode) {
            yuvMode = false;
            buildFilterGroup();
        }
    }

    /**
     * Takes a frame as YUV 4:2:0 planes; stride is the length of a Y row.
     */
    public void setYuvData(ByteBuffer[] planes, int stride, int width, int height) {
        // The group is rebuilt only when the input changes, so each call per frame just uploads
        // textures.
        if (!yuvMode) {
            yuvMode = true;
            buildFilterGroup();
        }
        yuvInput.buildTextures(planes[0], planes[1], planes[2], stride, width, height);
    }

    /**
     * Marks a draw that must show the current state at once, as the first frame of a part: the
     * current group is handed to the renderer again before it.
     */
    public void setRefresh(boolean refresh) {
        if (refresh) {
            buildFilterGroup();
        }
    }

    /**
     * Makes the group for the current input and filters and hands it to the listener.
     */
    public GPUImageFilterGroup buildFilterGroup() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        // The background is added first, so it sits under the frame. It is used only when the
        // background is not blurred.
        if (background != null && !blurBackground && !background.isRecycled()) {
            if (backgroundFilter == null) {
                backgroundFilter = new GPUImageVideoBgFilter();
            }
            backgroundFilter.setBitmap(background);
            backgroundFilter.setFilterGroup(group);
            group.addFilter(backgroundFilter);
        }
        // Every group has exactly one input.
        group.addFilter(yuvMode ? yuvInput : textureInput);
        if (videoFilter != null) {
            group.addFilter(videoFilter);
        }
        if (effectFilter != null) {
            group.addFilter(effectFilter);
        }
        if (vignetteFilter != null) {
            group.addFilter(vignetteFilter);
        }
        // The previous group is dropped without destroying its filters, which the new group
        // reuses.
        filterGroup = group;
        if (listener != null) {
            listener.onFilterChanged(group);
        }
        return group;
    }

    /**
     * A player on the same renderer with the same placement and background but no filters and no
     * listener, used to draw the other part of a transition.
     */
    @Override
    public FilterPlayer clone() {
        // With no listener, group changes of the clone are reported to no one.
        FilterPlayer player = new FilterPlayer(renderer, flipOutput, null);
        player.setVideoInfo(videoWidth, videoHeight, canvasWidth, canvasHeight, sourceRotate, partRotate, mirror, flip);
        player.setCrop(scaleCrop, translateXCrop, translateYCrop, rotateZCrop, rotateXCrop, rotateYCrop);
        player.setVideoTransform(translateXVideo, translateYVideo, scaleVideo, rotateVideo);
        // updateTransform reads cropMatrix, so the crop is built first. The transform made by
        // setVideoInfo used the identity crop.
        player.updateCrop();
        player.updateTransform();
        // A copy, because each player recycles its own background in release.
        player.background = background != null && !background.isRecycled() ? background.copy(background.getConfig(), false) : null;
        player.blurBackground = blurBackground;
        return player;
    }

    /**
     * Frees the GL programs and textures of the filters; to be run on the GL thread.
     */
    public void releaseFilters() {
        textureInput.destroy();
        yuvInput.destroy();
        if (backgroundFilter != null) {
            backgroundFilter.destroy();
        }
        if (videoFilter != null) {
            videoFilter.destroy();
        }
        if (effectFilter != null) {
            effectFilter.destroy();
        }
        if (vignetteFilter != null) {
            vignetteFilter.destroy();
        }
    }

    /**
     * Frees the background image.
     */
    public void release() {
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }
        background = null;
    }
}
