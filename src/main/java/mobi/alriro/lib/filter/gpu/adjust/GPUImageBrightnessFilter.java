/*
 * A brightness adjustment whose amount is kept in mBrightness, so a value given before the GL
 * program exists is sent as a uniform in onInitialized, and every later setBrightness updates
 * both.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Adds brightness to every channel: 0 leaves the picture as it is, 0.2 lightens and -0.2 darkens
 * it.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    /**
     * Adds the same amount to red, green and blue and keeps alpha: with brightness 0.2 a channel
     * of 0.5 becomes 0.7, and 0.9 becomes 1.1, which a normalized colour buffer clamps to 1.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb + vec3(brightness), color.a);\n" +
            "}";

    private int mBrightnessLocation;
    private float mBrightness;

    public GPUImageBrightnessFilter(final float brightness) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        mBrightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        mBrightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBrightness(mBrightness);
    }

    public void setBrightness(final float brightness) {
        mBrightness = brightness;
        setFloat(mBrightnessLocation, mBrightness);
    }
}
