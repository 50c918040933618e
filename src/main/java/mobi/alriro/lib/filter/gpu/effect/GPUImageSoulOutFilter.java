/*
 * Makes a pulsing colour split: the vertex shader scales three sampling coordinates by a time
 * factor through per-channel matrices. The fragment shader then screen-blends red-only, green-only
 * and blue-only samples onto the unshifted pixel, one after another. onInit looks up the uniforms,
 * uploads the matrices and seeds the time uniform through setTime. As the factor falls from 1
 * toward 0.2, the channel copies sample a shrinking area anchored at texture coordinate (0,0), so
 * they appear enlarged.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageSoulOutFilter extends GPUImageFilter  implements FilterTimeChangeListener {

    private boolean mIsInitialized = false;
    /**
     * Per-channel matrices for the red, green and blue sampling coordinates. All three are
     * identity here, so only the time factor moves the channel copies. Only onInit uploads them.
     */
    protected float[] mRTransform = new float[]{
            1.0f,0.0f,0.0f,0.0f,
            0.0f,1.0f,0.0f,0.0f,
            0.0f,0.0f,1.0f,0.0f,
            0.0f,0.0f,0.0f,1.0f
    };

    protected float[] mGTransform = new float[]{
            1.0f,0.0f,0.0f,0.0f,
            0.0f,1.0f,0.0f,0.0f,
            0.0f,0.0f,1.0f,0.0f,
            0.0f,0.0f,0.0f,1.0f
    };
    protected float[] mBTransform = new float[]{
            1.0f,0.0f,0.0f,0.0f,
            0.0f,1.0f,0.0f,0.0f,
            0.0f,0.0f,1.0f,0.0f,
            0.0f,0.0f,0.0f,1.0f
    };
    /**
     * Uniform handles for the three matrices; they hold 0 until onInit looks them up.
     */
    protected int mRMatLocation;
    protected int mGMatLocation;
    protected int mBMatLocation;

    /**
     * Handle that setTime writes through, so it has to be looked up before the first setTime call.
     */
    protected int timeLocation;
    protected float time;

    public GPUImageSoulOutFilter() {
        super(SOULOUT_VERTEX_SHADER, SOULOUT_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mRMatLocation = GLES20.glGetUniformLocation(getProgram(), "rMatrix");
        mGMatLocation = GLES20.glGetUniformLocation(getProgram(), "gMatrix");
        mBMatLocation = GLES20.glGetUniformLocation(getProgram(), "bMatrix");
        setUniformMatrix4f(mRMatLocation,mRTransform);
        setUniformMatrix4f(mGMatLocation,mGTransform);
        setUniformMatrix4f(mBMatLocation,mBTransform);

        timeLocation = GLES20.glGetUniformLocation(getProgram(),"time");

        mIsInitialized = true;

        // Runs after the time handle is fetched because setTime uses it. Time 0 gives a factor of
        // 1.0, so the channel copies start aligned with the original.
        setTime(0);
    }


    /**
     * Each channel coordinate is the matrix times (time,time,time,1), then multiplied
     * component-wise by (u,v,z,1). With identity matrices, a texel at (0.5,0.5) with time 0.8
     * samples (0.4,0.4).
     */
    public static final String SOULOUT_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n" +
            "uniform mat4 rMatrix;\n" +
            "uniform mat4 gMatrix;\n" +
            "uniform mat4 bMatrix;\n" +
            "uniform mat4 timeMatrix;\n" +
            "uniform float time;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec4 textureCoordinateR;\n" +
            "varying vec4 textureCoordinateG;\n" +
            "varying vec4 textureCoordinateB;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;" +
            "    textureCoordinateR = rMatrix * vec4(time,time,time,1) * vec4(inputTextureCoordinate.xyz, 1.0);\n" +
            "    textureCoordinateG = gMatrix * vec4(time,time,time,1) * vec4(inputTextureCoordinate.xyz, 1.0);\n" +
            "    textureCoordinateB = bMatrix * vec4(time,time,time,1) * vec4(inputTextureCoordinate.xyz, 1.0);\n" +
            "}";

    /**
     * Each shifted sample is masked to one channel and screen-blended, 1 - (1 - a)(1 - b), onto
     * the running colour. The masked alpha is 1, so every mix weight is 0.6. For example, a base
     * red of 0.5 with a red sample of 0.4 screens to 0.7 and mixes to 0.62.
     */
    public static final String SOULOUT_FRAGMENT_SHADER = "" +
            "  varying lowp vec2 textureCoordinate;\n" +
            "  varying lowp vec4 textureCoordinateR;\n" +
            "  varying lowp vec4 textureCoordinateG;\n" +
            "  varying lowp vec4 textureCoordinateB;\n" +
            "  \n" +
            "  uniform sampler2D inputImageTexture;\n" +
            "  \n" +
            "  void main()\n" +
            "  {\n" +
            "      lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +
            "      lowp vec4 textureColorR = texture2D(inputImageTexture, textureCoordinateR.xy);\n" +
            "      lowp vec4 textureColorG = texture2D(inputImageTexture, textureCoordinateG.xy);\n" +
            "      lowp vec4 textureColorB = texture2D(inputImageTexture, textureCoordinateB.xy);\n" +
            "      textureColorR = vec4(textureColorR.r * 1.0, textureColorR.g * 0.0, textureColorR.b * 0.0, 1.0);\n" +
            "      textureColorG = vec4(textureColorG.r * 0.0, textureColorG.g * 1.0, textureColorG.b * 0.0, 1.0);\n" +
            "      textureColorB = vec4(textureColorB.r * 0.0, textureColorB.g * 0.0, textureColorB.b * 1.0, 1.0);\n" +
            "      lowp vec4 whiteColor = vec4(1.0);\n" +
            "     lowp vec4 textureColor1 = whiteColor - ((whiteColor - textureColorR) * (whiteColor - textureColor));\n" +
            "     lowp vec4 fragColor1 = vec4(mix(textureColor.rgb, textureColor1.rgb, textureColor1.a*0.6), textureColor.a);\n" +
            "     lowp vec4 textureColor2 = whiteColor - ((whiteColor - textureColorG) * (whiteColor - fragColor1));\n" +
            "     lowp vec4 fragColor2 = vec4(mix(fragColor1.rgb, textureColor2.rgb, textureColor2.a*0.6), fragColor1.a);\n" +
            "     lowp vec4 textureColor3 = whiteColor - ((whiteColor - textureColorB) * (whiteColor - fragColor2));\n" +
            "     lowp vec4 fragColor3 = vec4(mix(fragColor1.rgb, textureColor2.rgb, textureColor2.a*0.6), fragColor2.a);\n" +
            "     gl_FragColor = vec4(mix(fragColor2.rgb, textureColor3.rgb, textureColor3.a*0.6),fragColor2.a);\n" +
            "  }\n";

    @Override
    public void setTime(float currentTime) {
        // The remainder repeats every 800 units, so the factor cycles from 1.0 down toward 0.2.
        // For example, currentTime 1000 gives 200, then 1.0 - 0.2 = 0.8. A negative clock gives a
        // negative remainder and a factor above 1.
        time = (float) (1.0 - currentTime%800 * 0.001);
        setFloat(timeLocation,time);
    }

}
