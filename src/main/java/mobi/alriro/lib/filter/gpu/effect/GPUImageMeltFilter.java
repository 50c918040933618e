/*
 * Jitters the whole image by one small random offset per time value, so consecutive frames shake.
 * setTime uploads the raw millisecond value as the time uniform. onInit finds that uniform and
 * replays the stored time.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageMeltFilter extends GPUImageFilter implements FilterTimeChangeListener {
    public final static String Melt_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 vUv;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    vUv = inputTextureCoordinate.xy;" +
            "}";
    /**
     * Each offset component is (fract − 0.5) × 0.05, so it lies in −0.025..0.025 and is shared by
     * every pixel of the frame. The y component hashes time + 999.99, so it differs from x, and
     * any change in time yields a different offset.
     */
    public final static String Melt_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;" +
            "uniform float time;" +
            "float amount = 0.05;" +
            "varying vec2 vUv;" +
            "float random1d(float n){return fract(sin(n) * 43758.5453);}\n" +

            "void main() {" +
            "vec2 p = vUv;" +
            "vec2 offset = (vec2(random1d(time),random1d(time + 999.99)) - 0.5) * amount;" +
            "p += offset;" +
            "gl_FragColor = texture2D(inputImageTexture, p);}";

    protected float time;
    protected int timeLocation;

    public GPUImageMeltFilter() {
        super(Melt_VERTEX_SHADER, Melt_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        setTime(time);
    }

    @Override
    public void setTime(float time) {
        this.time = time;
        setFloat(timeLocation, time);
    }
}
