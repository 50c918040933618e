/*
 * Recolors each frame into a two-color gradient. The fragment shader computes each pixel's luma
 * and blends from the dark color at luma 0 to the light color at luma 1, so white maps exactly to
 * the light color because 0.299 + 0.587 + 0.114 = 1. Colors are held as packed Android ints and
 * uploaded as 0..1 float triples. onInit looks up the two uniform locations, and onInitialized
 * then pushes whatever colors the fields hold, so colors given to the constructor take effect once
 * the program exists.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.Color;
import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageDuoToneFilter extends GPUImageFilter {
    public final static String DUOTONE_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 vUv;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    vUv = inputTextureCoordinate.xy;" +
            "}";
    public final static String DUOTONE_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;" +
            "uniform vec3 colLight;" +
            "uniform vec3 colDark;" +
            "varying vec2 vUv;" +
            "float luma(vec3 color) {\n" +
            "return dot(color, vec3(0.299, 0.587, 0.114));" +
            "}\n" +
            "vec3 boostContrast(vec3 col, float amount){\n" +
            "return  (col - 0.5) / (1.0 - amount) + 0.5;" +
            "}\n" +
            "void main() {\n" +

            "vec3 col =  texture2D(inputImageTexture, vUv).rgb;" +
            "col = clamp(col,0.0,1.0);" +
            "col = mix(colDark,colLight, luma(col));" +
            "gl_FragColor = vec4(col,1.0);" +
            "}\n";

    /**
     * These are the defaults used with the no-argument constructor; each setter overwrites the
     * field before uploading it.
     */
    private int colLight = Color.parseColor("#e7305e");
    private int colDark = Color.parseColor("#2e3060");
    private int colLightLocation;
    private int colDarkLocation;

    @Override
    public void onInit() {
        super.onInit();
        colLightLocation = GLES20.glGetUniformLocation(getProgram(), "colLight");
        colDarkLocation = GLES20.glGetUniformLocation(getProgram(), "colDark");
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        setColLight(colLight);
        setColDark(colDark);
    }

    /**
     * Converts each 0..255 channel to 0..1; for the default dark color, 0x2e = 46 becomes 46/255 ≈
     * 0.18. Alpha is dropped because the uniform is a vec3. The value reaches the shader only once
     * colDarkLocation has been found in onInit.
     */
    public void setColDark(int colDark) {
        this.colDark = colDark;
        int r = Color.red(colDark);
        int g = Color.green(colDark);
        int b = Color.blue(colDark);
        setFloatVec3(colDarkLocation, new float[]{r / 255f, g / 255f, b / 255f});
    }

    public void setColLight(int colLight) {
        this.colLight = colLight;
        int r = Color.red(colLight);
        int g = Color.green(colLight);
        int b = Color.blue(colLight);

        setFloatVec3(colLightLocation, new float[]{r / 255f, g / 255f, b / 255f});
    }

    public GPUImageDuoToneFilter() {
        super(DUOTONE_VERTEX_SHADER, DUOTONE_FRAGMENT_SHADER);
    }

    /**
     * Arguments come dark first, then light. They are only stored here and are uploaded in
     * onInitialized.
     */
    public GPUImageDuoToneFilter(int colDark, int colLight) {
        super(DUOTONE_VERTEX_SHADER, DUOTONE_FRAGMENT_SHADER);
        this.colDark = colDark;
        this.colLight = colLight;
    }
}
