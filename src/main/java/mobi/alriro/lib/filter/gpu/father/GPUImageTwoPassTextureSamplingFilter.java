package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

/**
 * Two passes that sample neighbouring texels: the first along x, the second along y, one texel
 * apart times the ratios below (uniforms texelWidthOffset and texelHeightOffset). Both passes are
 * built from the same kind of shaders, so a subclass looks its own uniforms up in getProgram()
 * (the first pass) and its setters reach both passes.
 */
public class GPUImageTwoPassTextureSamplingFilter extends GPUImageFilterGroup {

    public GPUImageTwoPassTextureSamplingFilter(String firstVertexShader, String firstFragmentShader,
                                                String secondVertexShader, String secondFragmentShader) {
        addFilter(new GPUImageFilter(firstVertexShader, firstFragmentShader));
        addFilter(new GPUImageFilter(secondVertexShader, secondFragmentShader));
    }

    @Override
    public void onInit() {
        super.onInit();
        // The offsets are sent only after the passes have programs to look the uniforms up in.
        initTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The steps depend on the size, so they are recomputed each time it changes.
        initTexelOffsets();
    }

    @Override
    public int getProgram() {
        return getFilters().get(0).getProgram();
    }

    /**
     * Queued work runs in each pass, with that pass's program in use.
     */
    @Override
    protected void runOnDraw(Runnable runnable) {
        // The same task is queued in both passes and runs twice, once under each pass's program.
        for (GPUImageFilter pass : getFilters()) {
            pass.runOnDraw(runnable);
        }
    }

    /**
     * Sends the texel steps to both passes; needs the GL thread and a known output size.
     */
    protected void initTexelOffsets() {
        // A zero size would make the steps infinite.
        if (getOutputWidth() == 0 || getOutputHeight() == 0) {
            return;
        }
        // E.g. width 720 with ratio 1 gives a step of about 0.00139 along x; the step along y
        // stays 0.
        setPassOffsets(getFilters().get(0), getHorizontalTexelOffsetRatio() / getOutputWidth(), 0f);
        setPassOffsets(getFilters().get(1), 0f, getVerticalTexelOffsetRatio() / getOutputHeight());
    }

    private static void setPassOffsets(GPUImageFilter pass, float width, float height) {
        pass.setFloat(GLES20.glGetUniformLocation(pass.getProgram(), "texelWidthOffset"), width);
        pass.setFloat(GLES20.glGetUniformLocation(pass.getProgram(), "texelHeightOffset"), height);
    }

    /**
     * Subclasses return more than 1 to sample further apart.
     */
    public float getVerticalTexelOffsetRatio() {
        return 1f;
    }

    public float getHorizontalTexelOffsetRatio() {
        return 1f;
    }
}
