/*
 * Breaks the image into horizontal bands that slide sideways over time. setTime divides its input
 * by 10 and sends it to the time uniform. onInit finds that uniform's location and then resets
 * time to zero.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageSlicesFilter extends GPUImageFilter implements FilterTimeChangeListener {

    public static final String SLICES_VERTEX_SHADER = "" +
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
     * noise1d blends random values placed at whole numbers; with slices at 10, the image height
     * spans ten of them, scrolling at three per unit of time. The noise is stepped to one of ten
     * levels, 2 is added, and the result is hashed again into nsr in [0,1). x then shifts by
     * nsr*sin(2π*time + 20*nsr)*0.3, which is at most 0.3 of the width, and the sine cycles once
     * per 1.0 of time.
     */
    public static final String SLICES_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;" +
            "uniform float time;"+
            "float slices = 10.0;"+
            "float offset = 0.3;"+
            "float speedV = 1.0;"+
            "float speedH = 0.5;"+
            "varying vec2 vUv;" +
            "float steppedVal(float v, float steps){"+
            "return floor(v*steps)/steps;" +
            "}\n" +
            "float random1d(float n){"+
            "return fract(sin(n) * 43758.5453);" +
            "}\n" +

            "float noise1d(float p){"+
            "lowp float fl = floor(p);"+
            "lowp float fc = fract(p);"+
            "return mix(random1d(fl), random1d(fl + 1.0), fc);"+
            "}\n" +

            "const float TWO_PI = 6.283185307179586;"+
            "void main() {"+
            "lowp vec2 uv = vUv;"+
            "lowp float n = noise1d(uv.y * slices + time * speedV * 3.0);" +
            "lowp float ns = steppedVal(fract(n),slices) + 2.0;" +
            "lowp float nsr = random1d(ns);" +
            "lowp vec2 uvn = uv;" +
            "uvn.x += nsr * sin(time * TWO_PI + nsr * 20.0) * offset;"+
            "gl_FragColor = texture2D(inputImageTexture, uvn);"+
            "}";

    public GPUImageSlicesFilter(){
        super(SLICES_VERTEX_SHADER, SLICES_FRAGMENT_SHADER);
    }

    private boolean mIsInitialized = false;
    protected int timeLocation;

    protected float time = 0f;



    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        mIsInitialized = true;
        // Starts from zero rather than the stored time, so a value set by an earlier setTime is
        // not sent again.
        setTime(0.0f);
    }

    @Override
    public void setTime(float time) {
        this.time = time /10f;
        setFloat(timeLocation,this.time);
    }
}
