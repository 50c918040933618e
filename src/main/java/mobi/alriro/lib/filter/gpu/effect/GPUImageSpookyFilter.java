/*
 * Produces a fixed RGB ghosting: each colour channel is sampled from a slightly zoomed and shifted
 * copy of the input and screen-blended onto the original pixel. onInit builds the three
 * per-channel coordinate matrices with android.opengl.Matrix and uploads them once. The vertex
 * shader applies the matrices to the texture coordinate, and the fragment shader blends red, then
 * green, then blue onto the running result. Nothing here changes per frame.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;
import android.opengl.Matrix;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageSpookyFilter extends GPUImageFilter {

    private boolean mIsInitialized = false;
    /**
     * These initial values are replaced in onInit before anything is uploaded, so only the arrays
     * built there reach the shader.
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
     * Uniform handles for the three matrices; they hold 0 until onInit runs.
     */
    protected int mRMatLocation;
    protected int mGMatLocation;
    protected int mBMatLocation;

    public GPUImageSpookyFilter() {
        super(RGB_VERTEX_SHADER, RGB_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mRMatLocation = GLES20.glGetUniformLocation(getProgram(), "rMatrix");
        mGMatLocation = GLES20.glGetUniformLocation(getProgram(), "gMatrix");
        mBMatLocation = GLES20.glGetUniformLocation(getProgram(), "bMatrix");

        // The arrays are rebuilt as identity because scaleM and translateM modify them in place.
        // Running onInit again on the old arrays would stack a second scale and shift.
        mRTransform = new float[]{
                1.0f,0.0f,0.0f,0.0f,
                0.0f,1.0f,0.0f,0.0f,
                0.0f,0.0f,1.0f,0.0f,
                0.0f,0.0f,0.0f,1.0f
        };
        mGTransform = new float[]{
                1.0f,0.0f,0.0f,0.0f,
                0.0f,1.0f,0.0f,0.0f,
                0.0f,0.0f,1.0f,0.0f,
                0.0f,0.0f,0.0f,1.0f
        };
        mBTransform = new float[]{
                1.0f,0.0f,0.0f,0.0f,
                0.0f,1.0f,0.0f,0.0f,
                0.0f,0.0f,1.0f,0.0f,
                0.0f,0.0f,0.0f,1.0f
        };

        // scaleM followed by translateM post-multiplies, giving M = S·T, so a coordinate v becomes
        // 0.84·(v + shift). With the red shift (0.06, 0), the centre (0.5, 0.5) samples (0.4704,
        // 0.42). Green samples (0.42, 0.4704) and blue samples (0.4704, 0.4704).
        Matrix.scaleM(mRTransform,0,0.84f,0.84f,1.0f);
        Matrix.translateM(mRTransform,0,0.06f,0,0);

        Matrix.scaleM(mGTransform,0,0.84f,0.84f,1.0f);
        Matrix.translateM(mGTransform,0,0,0.06f,0);

        Matrix.scaleM(mBTransform,0,0.84f,0.84f,1.0f);
        Matrix.translateM(mBTransform,0,0.06f,0.06f,0);

        // Only this method uploads the matrices, so later changes to the arrays take effect only
        // through another onInit.
        setUniformMatrix4f(mRMatLocation,mRTransform);
        setUniformMatrix4f(mGMatLocation,mGTransform);
        setUniformMatrix4f(mBMatLocation,mBTransform);

        mIsInitialized = true;
    }


    /**
     * Passes the unchanged coordinate for the base colour plus one matrix-transformed coordinate
     * per channel. Only .xy of each is used for sampling.
     */
    public static final String RGB_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n" +
            "uniform mat4 rMatrix;\n" +
            "uniform mat4 gMatrix;\n" +
            "uniform mat4 bMatrix;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec4 textureCoordinateR;\n" +
            "varying vec4 textureCoordinateG;\n" +
            "varying vec4 textureCoordinateB;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;" +
            "    textureCoordinateR = rMatrix * vec4(inputTextureCoordinate.xyz, 1.0);\n" +
            "    textureCoordinateG = gMatrix * vec4(inputTextureCoordinate.xyz, 1.0);\n" +
            "    textureCoordinateB = bMatrix * vec4(inputTextureCoordinate.xyz, 1.0);\n" +
            "}";

    /**
     * Each stage masks a shifted sample to one channel and screens it, 1 - (1 - a)(1 - b), onto
     * the running colour. The masked alpha is 1, so every mix weight is exactly 0.6. The zeroed
     * channels leave the others untouched: a base red of 0.5 with a red sample of 0.4 screens to
     * 0.7 and mixes to 0.62.
     */
    public static final String RGB_FRAGMENT_SHADER = "" +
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
            "     gl_FragColor = vec4(mix(fragColor2.rgb, textureColor3.rgb, textureColor3.a*0.6), fragColor2.a);\n" +
            "  }\n";

}
