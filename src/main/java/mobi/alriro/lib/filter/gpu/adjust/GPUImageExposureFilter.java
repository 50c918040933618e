/*
 * An exposure adjustment holding its stop count in mExposure, which onInitialized sends to the
 * shader once the program exists and setExposure updates afterwards.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Exposure in stops: each channel is multiplied by 2^exposure, so 1 doubles the light, -1 halves
 * it and 0 leaves it.
 */
public class GPUImageExposureFilter extends GPUImageFilter {
    /**
     * Multiplies by pow(2, exposure), computed in highp: exposure 1 turns a channel of 0.3 into
     * 0.6, -1 turns it into 0.15, and 0.5 scales it by about 1.414; alpha is kept.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float exposure;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb * pow(2.0, exposure), color.a);\n" +
            "}";

    private int mExposureLocation;
    private float mExposure;

    public GPUImageExposureFilter(final float exposure) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        mExposure = exposure;
    }

    @Override
    public void onInit() {
        super.onInit();
        mExposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setExposure(mExposure);
    }

    /**
     * The stored value is the one onInitialized sends, so a call made before init is not lost.
     */
    public void setExposure(final float exposure) {
        mExposure = exposure;
        setFloat(mExposureLocation, mExposure);
    }
}
