package mobi.alriro.lib.filter.gpu.vignette;

/**
 * Fades towards white at the corners: from vignetteStart (distance from the centre in texture
 * coordinates) to 0.75. A smaller start gives a stronger vignette. Only the shader differs from
 * GPUImageVignetteFilter.
 */
public class GPUImageVignetteWhiteFilter extends GPUImageVignetteFilter {
    /**
     * Differs from the black shader only in the mix target vec3(1.0). The vignetteStart uniform
     * name must stay, because the base class looks it up.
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
            "    gl_FragColor = vec4(mix(color.rgb, vec3(1.0), amount), color.a);\n" +
            "}";

    public GPUImageVignetteWhiteFilter(final float vignetteStart) {
        super(FRAGMENT_SHADER, vignetteStart);
    }
}
