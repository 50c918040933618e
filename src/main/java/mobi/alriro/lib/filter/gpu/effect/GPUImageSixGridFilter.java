/*
 * Tiles the input into three columns and two rows of copies, and has no parameters to set after
 * construction. The vertex shader passes texture coordinates through, and the fragment shader
 * remaps them for each tile.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
多宫格 六宫格
**/
public class GPUImageSixGridFilter extends GPUImageFilter {

    /**
     * Each row maps y onto 0 to 1 across its half. Each column maps onto roughly the middle x band
     * of the source: the left column sends 0 to 0.16 and 0.333 to about 0.83, the middle sends
     * 0.333 to 0.166 and 0.666 to 0.832, and the right sends 0.666 to 0.172 and 1.0 to 0.84.
     */
    public static final String MIRROR_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float mirrorType;\n" +
            "uniform lowp float mixturePercent;\n" +
                "void main(){" +
                "  " +
            " highp vec2 textureCoordinateM = textureCoordinate; if(textureCoordinate.x<0.333){ textureCoordinateM.x = (textureCoordinate.x+0.08)*2.0;  }else if(textureCoordinate.x<0.666){ textureCoordinateM.x =  ( textureCoordinate.x -0.25)*2.0;  }else{ textureCoordinateM.x =  ( textureCoordinate.x -0.58)*2.0; }if(textureCoordinate.y<0.5){textureCoordinateM.y = textureCoordinate.y*2.0;}else {textureCoordinateM.y =  ( textureCoordinate.y - 0.5)*2.0; }"+
                        "\thighp vec4 textureColor = texture2D(inputImageTexture, textureCoordinateM); " +
            "  " +
            "gl_FragColor = textureColor;" +
            "}";

    public GPUImageSixGridFilter() {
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
                "}",MIRROR_FRAGMENT_SHADER);

    }


}
