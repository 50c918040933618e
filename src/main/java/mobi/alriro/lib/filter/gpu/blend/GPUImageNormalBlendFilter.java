package mobi.alriro.lib.filter.gpu.blend;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Lays the bitmap over the picture as it is, by its alpha (the bitmap's colours come
 * premultiplied): transparent parts show the picture.
 */
public class GPUImageNormalBlendFilter extends GPUImageTwoInputFilter {
    /**
     * The overlay colour is not multiplied by its alpha because it is premultiplied.
     * Straight-alpha bitmaps would come out too bright where partly transparent.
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
            "    gl_FragColor = vec4(overlay.rgb + base.rgb * (1.0 - overlay.a), base.a + overlay.a * (1.0 - base.a));\n" +
            "}";

    public GPUImageNormalBlendFilter() {
        super(BLEND_FRAGMENT_SHADER);
    }
}
