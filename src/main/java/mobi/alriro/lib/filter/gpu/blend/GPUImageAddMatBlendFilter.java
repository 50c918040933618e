package mobi.alriro.lib.filter.gpu.blend;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Adds the bitmap (a mat) to the picture channel by channel, so its bright parts light the
 * picture up and its black parts leave it unchanged.
 */
public class GPUImageAddMatBlendFilter extends GPUImageTwoInputFilter {
    /**
     * Each channel's sum is capped at 1, e.g. 0.7 + 0.5 gives 1.0. The mat's alpha is ignored and
     * the picture's alpha is kept.
     */
    public static final String BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = vec4(min(base.rgb + overlay.rgb, vec3(1.0)), base.a);\n" +
            "}";

    public GPUImageAddMatBlendFilter() {
        super(BLEND_FRAGMENT_SHADER);
    }
}
