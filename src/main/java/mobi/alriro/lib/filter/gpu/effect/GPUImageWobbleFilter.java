/*
 * Ripples the image in rings around its centre: each pixel samples a spot nudged by 0.01 in a
 * direction that rotates with time and with distance from the middle. setTime converts
 * milliseconds to seconds for the time uniform, and onInit re-applies the stored time after the
 * uniform location is found.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageWobbleFilter extends GPUImageFilter implements FilterTimeChangeListener {
    public static final String WOBBLE_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n"+
                    "uniform mat4 transformMatrix;\n" +
                    "varying vec2 vUv;\n"+
                    "void main()\n"+
                    "{\n"+
                    "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n"+
                    "    vUv = inputTextureCoordinate.xy;"+
                    "}";
    /**
     * p runs from -1 to 1 across the image, so the phase grows with distance from the centre at 13
     * per unit and advances by 2π each second. For example, at 0.25 s every ring is a quarter turn
     * ahead of where it was at 0 s.
     */
    public static final String WOBBLE_FRAGMENT_SHADER =
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;"+
            "uniform float time;"+
            "float strength = 0.01;"+
             "float size = 13.0;"+
             "float speed = 0.5;"+
             "varying vec2 vUv;"+
            "const float TWO_PI = 6.283185307179586;"+
            "void main() {\n"+
            "vec2 p = -1.0 + 2.0 * vUv;"+
            "float pos = time * TWO_PI + length(p * size);"+
            "gl_FragColor = texture2D(inputImageTexture, vUv + strength * vec2(cos(pos), sin(pos)));"+
             "}\n";
    protected float time;
    private boolean mIsInitialized = false;
    protected int timeLocation;

    public GPUImageWobbleFilter() {
        super(WOBBLE_VERTEX_SHADER, WOBBLE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        mIsInitialized = true;
        setTime(time);
    }

    /**
     * Sends time / 1000, so 1500 ms becomes 1.5 in the shader.
     */
    @Override
    public void setTime(float time) {
        this.time = time;
        setFloat(timeLocation, time / 1000);
    }
}
