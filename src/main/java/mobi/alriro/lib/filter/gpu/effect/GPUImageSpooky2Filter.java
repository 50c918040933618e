/*
 * Blends each pixel with a copy sampled part of the way toward the image centre. Both the pull and
 * the blend weight come from the offset uniform that setTime derives from a clock value. onInit
 * only caches the uniform handle, which is 0 until it runs.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageSpooky2Filter extends GPUImageFilter  implements FilterTimeChangeListener {


    private int offsetLocation;

    public GPUImageSpooky2Filter() {
        super(VERTEX_SHADER, SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
    }

    @Override
    public void setTime(float currentTime) {

        // The cast applies before the division, so this halves a long. For example, currentTime
        // 5000 gives step 2500 and offset 2.5 * 2 * 3.14159 * 1.45 ≈ 22.78. Steps above 20000
        // wrap, which keeps offset at about 182.2 or below.
        long step = (long) currentTime / 2;
        if (step > 20000) {
            step = step % 20000;
        }
        float offset = step / 1000f * 2 * 3.14159f * 1.45f;

        setFloat(offsetLocation, offset);
    }

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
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
            "}";
    
    
    /**
     * The phase is fract(offset / 3.5). For example, 22.78 / 3.5 ≈ 6.508 gives phase ≈ 0.508, so
     * uv moves 50.8% of the way to (0.5,0.5). The copy is then mixed in with weight 0.5 * (0.6 -
     * phase) ≈ 0.046.
     */
    public static final String SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float offset;\n" +
            "varying vec2 textureCoordinate;\n" +
            "float sliderValue=3.5;\n" +
            "void main()\n" +
            "{\n" +
            "     highp vec2 uv = textureCoordinate;\n" +
            "     highp float time = mod(offset/sliderValue,1.0);\n" +
            "     highp vec4 base = texture2D(inputImageTexture,uv);\n" +
            "     uv.x += (0.5-uv.x)*fract(time);\n" +
            "     uv.y += (0.5-uv.y)*fract(time);\n" +
            "     //uv.y += (1.0-uv.y)*fract(time);\n" +
            "     highp vec4 overlay = texture2D(inputImageTexture,uv);\n" +
            "     gl_FragColor = mix(base,overlay,0.5 * (0.6-fract(time)));\n" +
            "}";

}
