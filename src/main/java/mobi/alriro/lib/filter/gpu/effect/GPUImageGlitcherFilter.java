/*
 * Applies an animated slice glitch. At each time step it shifts a couple of random horizontal
 * bands sideways and replaces one randomly chosen color channel with a slightly offset sample.
 * setTime stores milliseconds and uploads seconds to the time uniform. onInit finds that uniform
 * and re-sends the stored time, so a value set earlier is not lost. The shader quantizes time, so
 * the pattern holds still between steps and then jumps.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageGlitcherFilter extends GPUImageFilter implements FilterTimeChangeListener {
    public final static String GLITCHER_VERTEX_SHADER =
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
     * sTime = floor(seconds × 0.62 × 144), about 89 steps per second; 1000 ms gives floor(89.28) =
     * 89. The loop breaks once i exceeds 10 × amount = 1, so only i = 0 and 1 draw slices, each up
     * to 0.25 tall and shifted by at most ±0.05. insideRange is 1 only for bottom ≤ v < top, so a
     * slice whose fract-wrapped top falls below its start draws nothing. The channel offset is at
     * most ±amount/6 ≈ 0.017 per axis.
     */
    public final static String GLITCHER_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;" +
            "varying vec2 vUv;" +
            "uniform float time;" +
            "float amount = 0.1;" +
            "float speed = 0.62;" +
            "float random1d(float n){return fract(sin(n) * 43758.5453);}\n" +
            "float random2d(vec2 n) { return fract(sin(dot(n, vec2(12.9898, 4.1414))) * 43758.5453);}\n" +
            "float randomRange (in vec2 seed, in float min, in float max) {return min + random2d(seed) * (max - min);}\n" +
            "float insideRange(float v, float bottom, float top) {return step(bottom, v) - step(top, v);}\n" +
            "float rand(vec2 co){return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);}\n" +
            "void main() {" +
            "vec2 uv = vUv;" +
            "float sTime = floor(time * speed * 6.0 * 24.0);" +
            "vec3 inCol = texture2D(inputImageTexture, uv).rgb;" +
            "vec3 outCol = inCol;" +
            "float maxOffset = amount/2.0;" +
            "vec2 uvOff;" +
            "for (float i = 0.0; i < 10.0; i += 1.0) {" +
            "if (i > 10.0 * amount) break;" +
            "float sliceY = random2d(vec2(sTime + amount, 2345.0 + float(i)));float sliceH = random2d(vec2(sTime + amount, 9035.0 + float(i))) * 0.25;float hOffset = randomRange(vec2(sTime + amount, 9625.0 + float(i)), -maxOffset, maxOffset);uvOff = uv;uvOff.x += hOffset;" +
            "vec2 uvOff = fract(uvOff);" +
            "if (insideRange(uv.y, sliceY, fract(sliceY+sliceH)) == 1.0 ){outCol = texture2D(inputImageTexture, uvOff).rgb;}}" +
            "float maxColOffset = amount/6.0;" +
            "vec2 colOffset = vec2(randomRange(vec2(sTime + amount, 3545.0),-maxColOffset,maxColOffset), randomRange(vec2(sTime , 7205.0),-maxColOffset,maxColOffset));" +
            "uvOff = fract(uv + colOffset);" +
            "float rnd = random2d(vec2(sTime + amount, 9545.0));" +
            "if (rnd < 0.33){outCol.r = texture2D(inputImageTexture, uvOff).r;}" +
            "else if (rnd < 0.66){outCol.g = texture2D(inputImageTexture, uvOff).g;} else{outCol.b = texture2D(inputImageTexture, uvOff).b;}" +
            "gl_FragColor = vec4(outCol,1.0);}";
    protected float time;
    protected int timeLocation;
    private boolean mIsInitialized = false;

    public GPUImageGlitcherFilter() {
        super(GLITCHER_VERTEX_SHADER, GLITCHER_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        mIsInitialized = true;
        setTime(time);
    }

    @Override
    public void setTime(float time) {
        this.time = time;
        setFloat(timeLocation, time / 1000);
    }
}
