package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * White balance by colour temperature in kelvin. NEUTRAL_TEMPERATURE (the middle of the editor's
 * 4000..8000 slider) leaves the picture as it is; each 2000 K above it warms the picture (red up,
 * blue down by 20%), each 2000 K below cools it the same way.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    /**
     * Changing this moves the temperature at which the picture stays unchanged, and so shifts
     * every slider position.
     */
    public static final float NEUTRAL_TEMPERATURE = 6000f;
    public static final String WHITE_BALANCE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float warmth;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 balance = vec3(1.0 + 0.2 * warmth, 1.0, 1.0 - 0.2 * warmth);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * balance, 0.0, 1.0), color.a);\n" +
            "}";

    private float mTemperature;
    private int mWarmthLocation;

    public GPUImageWhiteBalanceFilter(final float temperature) {
        super(NO_FILTER_VERTEX_SHADER, WHITE_BALANCE_FRAGMENT_SHADER);
        mTemperature = temperature;
    }

    @Override
    public void onInit() {
        super.onInit();
        mWarmthLocation = GLES20.glGetUniformLocation(getProgram(), "warmth");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The constructor's temperature is sent once the uniform has been looked up.
        setTemperature(mTemperature);
    }

    public void setTemperature(final float temperature) {
        mTemperature = temperature;
        // Example: 8000 K gives warmth 1 (red x1.2, blue x0.8), 4000 K gives -1 (red x0.8, blue
        // x1.2), 6000 K gives 0.
        setFloat(mWarmthLocation, (temperature - NEUTRAL_TEMPERATURE) / 2000f);
    }
}
