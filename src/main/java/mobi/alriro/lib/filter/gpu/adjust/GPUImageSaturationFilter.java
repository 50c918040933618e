/*
 * A saturation adjustment that keeps its amount in mSaturation, so the constructor's value is
 * applied in onInitialized and setSaturation can change it later.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Mixes each pixel with its luminance grey: 0 gives black and white, 1 leaves the picture as it
 * is, 2 doubles the colourfulness.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    /**
     * The luminance weights sum to 1, so greys and white keep their value. mix(grey, color, s)
     * equals grey + (color - grey) * s. For pure red the grey is 0.2125, so s 0.5 gives about
     * (0.606, 0.106, 0.106), and s 2 gives red 1.7875 and green and blue -0.2125, which the colour
     * buffer clamps to 1 and 0.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float saturation;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 grey = vec3(dot(color.rgb, luminanceWeighting));\n" +
            "    gl_FragColor = vec4(mix(grey, color.rgb, saturation), color.a);\n" +
            "}";

    private int mSaturationLocation;
    private float mSaturation;

    public GPUImageSaturationFilter(final float saturation) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        mSaturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        mSaturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSaturation(mSaturation);
    }

    public void setSaturation(final float saturation) {
        mSaturation = saturation;
        setFloat(mSaturationLocation, mSaturation);
    }
}
