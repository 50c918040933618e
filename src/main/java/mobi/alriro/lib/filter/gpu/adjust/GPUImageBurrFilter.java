/*
 * Produces a scan-line glitch. The fragment shader shifts whole rows of the texture sideways by a
 * pseudo-random amount when that amount passes a threshold. It reads the green channel with an
 * extra shift that grows with the vertical coordinate. On the Java side, each setUniform call
 * takes one step through three nine-entry tables and pushes jitter, threshold, drift and the step
 * index as uniforms. onInit and onInitialized look up the uniform locations in the built program,
 * and onDraw uploads the next step before delegating the draw.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageBurrFilter extends GPUImageFilter implements FilterTimeChangeListener {

    private int mScanLineJitterLocation;
    private int mColorDriftLocation;
    private int mGlobalTimeLocation;
    private float uColorDrift;
    private float uGlobalTime;
    private float uScanLineJitter[];
    private long mStartTime;
    /**
     * These are parallel tables indexed by mFrames from 0 to 8. All three must keep the same
     * length, equal to mMaxFrames + 1, or setUniform reads past the end.
     */
    private float mDriftSequence[] = new float[]{0.0f, 0.030f, 0.032f, 0.035f, 0.03f, 0.032f, 0.031f, 0.029f, 0.025f};
    private float mJitterSequence[] = new float[]{0.000f, 0.030f, 0.01f, 0.02f, 0.05f, 0.055f, 0.030f, 0.02f, 0.025f};
    private float mThreshHoldSequence[] = new float[]{1.0f, 0.965f, 0.9f, 0.9f, 0.9f, 0.6f, 0.8f, 0.5f, 0.5f};
    private int mMaxFrames = 8;
    private int mFrames = 0;

    /**
     * The noise takes only v, so every pixel in a row gets the same jitter in -1..1. step keeps
     * that jitter only when its magnitude reaches uScanLineJitter.y, then it is scaled by
     * uScanLineJitter.x, and fract wraps shifted coordinates back into 0..1. Red and blue come
     * from the shifted sample, and green comes from a sample shifted further by v times
     * uColorDrift.
     */
    public static final String GRAYSCALE_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
                    " precision highp float;\n" +
                    " varying vec2 textureCoordinate;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform vec2 uScanLineJitter;//displacement threshold\n" +
                    " uniform float uColorDrift;\n" +
                    " uniform float uGlobalTime;\n" +


                    "float nrand(in float x, in float y)\n" +
                    "{\n" +
                    "     return fract(sin(dot(vec2(x, y), vec2(12.9898, 78.233))) * 43758.5453);\n" +
                    "}\n" +

                    "void main(){\n" +
                    "    float u = textureCoordinate.x;\n" +
                    "    float v = textureCoordinate.y;\n" +

                    "    float jitter = nrand(v,0.0) * 2.0 - 1.0;\n" +

                    "    float drift = uColorDrift;\n" +

                    "    float offsetParam = step(uScanLineJitter.y,abs(jitter));\n" +
                    "    jitter = jitter * offsetParam * uScanLineJitter.x;\n" +

                    "    vec4 color1 = texture2D(inputImageTexture,fract(vec2( u + jitter,v)));\n" +
                    "    vec4 color2 = texture2D(inputImageTexture,fract(vec2(u + jitter + v*drift ,v)));\n" +

                    "    gl_FragColor = vec4(color1.r,color2.g,color1.b,1.0);\n" +
                    "}";

    public GPUImageBurrFilter() {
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

    /**
     * Each draw consumes one table step, so the pattern repeats every nine draws.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        setUniform();
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        mScanLineJitterLocation = GLES20.glGetUniformLocation(getProgram(), "uScanLineJitter");
        mColorDriftLocation = GLES20.glGetUniformLocation(getProgram(), "uColorDrift");
        mGlobalTimeLocation = GLES20.glGetUniformLocation(getProgram(), "uGlobalTime");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        mScanLineJitterLocation = GLES20.glGetUniformLocation(getProgram(), "uScanLineJitter");
        mColorDriftLocation = GLES20.glGetUniformLocation(getProgram(), "uColorDrift");
        mGlobalTimeLocation = GLES20.glGetUniformLocation(getProgram(), "uGlobalTime");
        // This call already consumes step 0 and moves mFrames to 1.
        setUniform();
    }

    @Override
    public void setTime(float time) {
        mStartTime = (long)time;
    }

    public void setUcolorDrift(float ucolorDrift) {
        this.uColorDrift = ucolorDrift;
        setFloat(mColorDriftLocation, ucolorDrift);
    }

    public void setUglobalTime(float uglobalTime) {
        this.uGlobalTime = uglobalTime;
        setFloat(mGlobalTimeLocation, uglobalTime);
    }

    /**
     * Example: with mFrames at 5 it uploads jitter 0.055 and threshold 0.6, so rows whose noise
     * magnitude is at least 0.6 shift by up to 0.055 of the width. After reading index 8 the
     * counter wraps to 0, where jitter amplitude and drift are both 0 and rows stay unshifted.
     */
    public void setUniform() {
        setUglobalTime(mFrames);
        float jitter = mJitterSequence[mFrames];
        float threshold = mThreshHoldSequence[mFrames];
        float drift = mDriftSequence[mFrames];
        mFrames += 1;
        if (mFrames > mMaxFrames) {
            mFrames = 0;
        }
        // x carries the shift amplitude and y the threshold, matching how the shader reads the
        // vec2.
        setUscanLineJitter(new float[]{jitter, threshold});
        setUcolorDrift(drift);
    }

    public void setUscanLineJitter(float[] uscanLineJitter) {
        this.uScanLineJitter = uscanLineJitter;
        setFloatVec2(mScanLineJitterLocation, uscanLineJitter);
    }


}
