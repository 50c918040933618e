/*
 * Turns each pixel pure black or pure white by comparing the sum of its red, green and blue
 * channels with 1.5, which equals an average of 0.5. The constructor pairs this with a vertex
 * shader that applies transformMatrix and passes texture coordinates through.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * 按亮度阈值将彩色转为黑白两色
 */
public class GPUImageScreenFilter extends GPUImageFilter {


    /**
     * Example: (0.6, 0.5, 0.4) sums to exactly 1.5 and becomes white, while (0.6, 0.5, 0.39)
     * becomes black. Input alpha is dropped and the output is always opaque.
     */
    public static final String GRAYSCALE_FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    vec4 nColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    float f = nColor.r+nColor.g+nColor.b;\n" +
                    "    if (f<1.5){\n" +
                    "        nColor = vec4(0, 0, 0, 1);\n" +
                    "    } else {\n" +
                    "        nColor = vec4(1, 1, 1, 1);\n" +
                    "    }\n" +
                    "    gl_FragColor = nColor;\n" +
                    "}";

    public GPUImageScreenFilter() {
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
                GRAYSCALE_FRAGMENT_SHADER);
    }
}
