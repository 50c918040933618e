/*
 * A contrast adjustment that keeps its factor in mContrast, so the value from the constructor
 * reaches the shader in onInitialized; setContrast stores and sends later changes.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Spreads the colours away from middle grey by the factor: 1 leaves the picture as it is, 1.5
 * raises and 0.5 lowers the contrast.
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    /**
     * Scales each channel's distance from 0.5: with contrast 1.5 a channel of 0.8 becomes 0.95 and
     * 0.2 becomes 0.05, and with contrast 0 every pixel turns flat grey, while alpha is kept.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float contrast;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4((color.rgb - vec3(0.5)) * contrast + vec3(0.5), color.a);\n" +
            "}";

    private int mContrastLocation;
    private float mContrast;

    public GPUImageContrastFilter(final float contrast) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        mContrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit, in the program that getProgram returns.
        mContrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setContrast(mContrast);
    }

    public void setContrast(final float contrast) {
        mContrast = contrast;
        setFloat(mContrastLocation, mContrast);
    }
}
