/*
 * Fills the frame with the texture repeated as nested, ever smaller copies toward the centre, a
 * Droste pattern. Each pixel's band index is its distance to the nearest edge in steps of 1/16,
 * and that band's rectangle is stretched back over the whole texture. All the work is in the
 * fragment shader; the Java side only supplies a vertex shader that applies transformMatrix and
 * passes coordinates through.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageDrosteFilter extends GPUImageFilter {


    public GPUImageDrosteFilter() {
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "uniform mat4 transformMatrix;\n" +
                        "\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                DROSTE_FRAGMENT_SHADER);
    }

    /**
     * Example with repeat 8: uv (0.5, 0.3) gives fiter (8, 4) and riter (8, 11), so the band is 4,
     * the offset 0.25 and uv_mul 1/(1 - 0.5) = 2, sampling (0.5, 0.1). Band 0 on the outer ring
     * samples uv unchanged. Band n drops n/16 from each side and rescales the rest to 0..1, so
     * every ring starts a fresh, smaller copy of the image.
     */
    public static final String DROSTE_FRAGMENT_SHADER =
            "precision mediump float;" +

                    "uniform sampler2D inputImageTexture;" +

                    "varying vec2 textureCoordinate;\n" +

                    "const highp vec3 W = vec3(0.3333);\n" +

                    "void main()\n" +
                    "{\n" +
                    " float repeat = 8.0;            // How many times it should be repeated.\n" +
                    "     // UV in 0..1 space and also inverted UV (1..0).\n" +
                    "     highp vec2 uv = textureCoordinate;\n" +
                    "     highp vec2 uv_inverted = 1.0 - uv;\n" +
                    "     // Calculate the offset_multiplier using the current uv.\n" +
                    "     // Since droste works by only repeating when both uv parts are above a threshold,\n" +
                    "     // we can just use the min() operator twice on it to get the final multiplier.\n" +
                    "     highp vec2 fiter = floor(uv * repeat * 2.0);            // Calculate forward UV multiplier.\n" +
                    "     highp vec2 riter = floor(uv_inverted * repeat * 2.0);    // Calculate reverse UV multiplier.\n" +
                    "     highp vec2 iter = min(fiter, riter);                    // iter = min(forward UV, reverse UV)\n" +
                    "     float offset_mul = min(iter.x, iter.y);            // min(iter.x, iter.y) - Our Droste multiplier.\n" +
                    "     // Offset is calculated by taking half the view and dividing it by the amount of repeats,\n" +
                    "     //  and then we multiply it by the multiplier above.\n" +
                    "     highp vec2 offset = (vec2(0.5, 0.5) / repeat) * offset_mul;\n" +
                    "     // The final step is to fix the UVs that are inside a Droste offset back to 0..1 range.\n" +
                    "     // You can do this by calculating the new drawable area and divide 1.0 by this area.\n" +
                    "     highp vec2 uv_mul = 1.0 / (vec2(1.0, 1.0) - offset * 2.0);\n" +
                    "     // Calculate the final UV: Screen UV minus Offset, clamped to 0..1, times UV Multiplier.\n" +
                    "     // The clamp could technically be skipped if out-of-bounds UVs are not a problem.\n" +
                    "     //vec2 finaluv = clamp(uv - offset, 0.0, 1.0) * uv_mul;\n" +
                    "     highp vec2 finaluv = (uv - offset) * uv_mul;\n" +

                    "gl_FragColor = texture2D(inputImageTexture, finaluv);\n" +
                    "}";

    /**
     * Adds nothing to the base initialisation, since the shader declares no uniforms of its own
     * beyond the input texture.
     */
    @Override
    public void onInit() {
        super.onInit();
    }
}
