/*
 * Fades each pixel's colour towards black by a smoothstep over its distance from the centre,
 * keeping its alpha. The start value is held in a field from construction, onInit finds the
 * uniform's location, and onInitialized sends the held value once the program exists.
 */
package mobi.alriro.lib.filter.gpu.vignette;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Darkens towards the corners: from vignetteStart (distance from the centre in texture
 * coordinates) to 0.75 the picture fades to black. A smaller start gives a stronger vignette.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    /**
     * A corner lies about 0.707 from the centre, below the end of 0.75, so it never turns fully
     * black; with vignetteStart 0.3 a corner is darkened by about 97%.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float vignetteStart;\n" +
            "const lowp float vignetteEnd = 0.75;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float d = distance(textureCoordinate, vec2(0.5));\n" +
            "    lowp float amount = smoothstep(vignetteStart, vignetteEnd, d);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, vec3(0.0), amount), color.a);\n" +
            "}";

    private int mVignetteStartLocation;
    private float mVignetteStart;

    public GPUImageVignetteFilter(final float vignetteStart) {
        this(FRAGMENT_SHADER, vignetteStart);
    }

    /**
     * Lets a subclass supply its own shader, which must declare the vignetteStart uniform so
     * onInit can find it.
     */
    protected GPUImageVignetteFilter(final String fragmentShader, final float vignetteStart) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        mVignetteStart = vignetteStart;
    }

    @Override
    public void onInit() {
        super.onInit();
        mVignetteStartLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setVignetteStart(mVignetteStart);
    }

    public void setVignetteStart(final float vignetteStart) {
        mVignetteStart = vignetteStart;
        setFloat(mVignetteStartLocation, mVignetteStart);
    }
}
