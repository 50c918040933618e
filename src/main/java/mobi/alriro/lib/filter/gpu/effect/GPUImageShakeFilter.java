/*
 * Jitters the whole image by a random offset that changes with time. setTime sends the input
 * divided by 100 to the time uniform. onInit finds that uniform's location and sends the stored
 * value again.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageShakeFilter extends GPUImageFilter implements FilterTimeChangeListener {

    public static final String SHAKE_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 vUv;\n"+
            "void main()\n"+
            "{\n"+
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    vUv = inputTextureCoordinate.xy;"+
            "}";

    /**
     * Both offset components depend only on time, so every texel moves by the same vector. Each
     * component is (random - 0.5) * 0.05, so the image shifts by at most 0.025 of the texture
     * along each axis.
     */
    public static final String SHAKE_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;" +
            "uniform float time;"+
            "float amount = 0.05;"+
            "varying vec2 vUv;" +
            "float random1d(float n){"+
            "return fract(sin(n) * 43758.5453);" +
            "}\n" +
            "void main() {"+
            "vec2 p = vUv;"+
            "vec2 offset = (vec2(random1d(time),random1d(time + 999.99)) - 0.5) * amount;" +
            "p += offset;"+
            "gl_FragColor = texture2D(inputImageTexture, p);"+
            "}";

    public GPUImageShakeFilter(){
        super(SHAKE_VERTEX_SHADER, SHAKE_FRAGMENT_SHADER);
    }

    protected int timeLocation;
    protected float time = 0f;

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        setTime(time);
    }

    @Override
    public void setTime(float time) {
        // Stores the raw value, and only the uniform receives the divided one.
        this.time = time;
        setFloat(timeLocation,time /100f);
    }
}
