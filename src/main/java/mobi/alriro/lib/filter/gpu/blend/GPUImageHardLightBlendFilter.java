package mobi.alriro.lib.filter.gpu.blend;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Hard light: where the bitmap is darker than mid grey the picture is multiplied darker, where
 * it is lighter the picture is screened lighter; transparent parts of the bitmap leave the
 * picture.
 */
public class GPUImageHardLightBlendFilter extends GPUImageTwoInputFilter {
    /**
     * step picks per channel: below 0.5 the multiplied value, from 0.5 up the screened one. Both
     * equal the picture at exactly 0.5, so there is no jump.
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
            "    mediump vec3 multiplied = 2.0 * base.rgb * overlay.rgb;\n" +
            "    mediump vec3 screened = vec3(1.0) - 2.0 * (vec3(1.0) - base.rgb) * (vec3(1.0) - overlay.rgb);\n" +
            "    mediump vec3 light = mix(multiplied, screened, step(vec3(0.5), overlay.rgb));\n" +
            "    gl_FragColor = vec4(mix(base.rgb, light, overlay.a), base.a);\n" +
            "}";

    public GPUImageHardLightBlendFilter() {
        super(BLEND_FRAGMENT_SHADER);
    }
}
