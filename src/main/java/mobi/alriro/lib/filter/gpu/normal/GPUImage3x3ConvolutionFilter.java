/*
 * Draws one 3x3 neighbourhood pass. The vertex shader derives the eight neighbour coordinates from
 * texelWidth and texelHeight, which onOutputSizeChanged sets to one over the output size, and the
 * varyings interpolate them across the quad. The default fragment shader weighs the nine samples
 * by the kernel uniform. The kernel is kept in a field and sent again in onInitialized, so one
 * given before init still reaches the shader.
 */
package mobi.alriro.lib.filter.gpu.normal;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Each output pixel is the weighted sum of its 3x3 neighbourhood; the kernel is given row by row,
 * top row first. The vertex shader hands the eight neighbour coordinates to any fragment shader
 * built on it (one texel apart, from the output size).
 */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    /** The eight neighbour coordinates that the vertex shader hands on, for fragment shaders to declare. */
    public static final String NEIGHBOUR_VARYINGS = "" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 topLeftTextureCoordinate;\n" +
            "varying vec2 topRightTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying vec2 bottomLeftTextureCoordinate;\n" +
            "varying vec2 bottomRightTextureCoordinate;\n";

    /**
     * Neighbours lie one texel step from the centre in texture space; the top ones have the
     * smaller y coordinate.
     */
    public static final String THREE_X_THREE_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "varying vec2 textureCoordinate;\n" +
            NEIGHBOUR_VARYINGS +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    vec2 dx = vec2(texelWidth, 0.0);\n" +
            "    vec2 dy = vec2(0.0, texelHeight);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    leftTextureCoordinate = textureCoordinate - dx;\n" +
            "    rightTextureCoordinate = textureCoordinate + dx;\n" +
            "    topTextureCoordinate = textureCoordinate - dy;\n" +
            "    topLeftTextureCoordinate = textureCoordinate - dx - dy;\n" +
            "    topRightTextureCoordinate = textureCoordinate + dx - dy;\n" +
            "    bottomTextureCoordinate = textureCoordinate + dy;\n" +
            "    bottomLeftTextureCoordinate = textureCoordinate - dx + dy;\n" +
            "    bottomRightTextureCoordinate = textureCoordinate + dx + dy;\n" +
            "}";

    /**
     * GLSL indexes a mat3 as [column][row], and the array is sent untransposed, so entries 0 to 2
     * weigh the top-left, top and top-right samples, in the row-by-row order of
     * setConvolutionKernel. Alpha comes from the centre sample alone.
     */
    public static final String CONVOLUTION_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump mat3 convolutionMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            NEIGHBOUR_VARYINGS +
            "void main()\n" +
            "{\n" +
            "    vec4 centerColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = texture2D(inputImageTexture, topLeftTextureCoordinate).rgb * convolutionMatrix[0][0]\n" +
            "             + texture2D(inputImageTexture, topTextureCoordinate).rgb * convolutionMatrix[0][1]\n" +
            "             + texture2D(inputImageTexture, topRightTextureCoordinate).rgb * convolutionMatrix[0][2]\n" +
            "             + texture2D(inputImageTexture, leftTextureCoordinate).rgb * convolutionMatrix[1][0]\n" +
            "             + centerColor.rgb * convolutionMatrix[1][1]\n" +
            "             + texture2D(inputImageTexture, rightTextureCoordinate).rgb * convolutionMatrix[1][2]\n" +
            "             + texture2D(inputImageTexture, bottomLeftTextureCoordinate).rgb * convolutionMatrix[2][0]\n" +
            "             + texture2D(inputImageTexture, bottomTextureCoordinate).rgb * convolutionMatrix[2][1]\n" +
            "             + texture2D(inputImageTexture, bottomRightTextureCoordinate).rgb * convolutionMatrix[2][2];\n" +
            "    gl_FragColor = vec4(sum, centerColor.a);\n" +
            "}";

    /**
     * Identity kernel: the centre weight is 1, so the default output equals the input.
     */
    private float[] mConvolutionKernel = new float[]{
            0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f
    };
    private int mUniformConvolutionMatrix;
    private int mUniformTexelWidth;
    private int mUniformTexelHeight;

    public GPUImage3x3ConvolutionFilter() {
        this(CONVOLUTION_FRAGMENT_SHADER);
    }

    /**
     * For other 3x3 neighbourhood shaders, e.g. edge detection, that read the same varyings.
     */
    public GPUImage3x3ConvolutionFilter(String fragmentShader) {
        super(THREE_X_THREE_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        mUniformConvolutionMatrix = GLES20.glGetUniformLocation(getProgram(), "convolutionMatrix");
        // Found by name in this program; a fragment shader from the second constructor that lacks
        // one of these uniforms gets location -1, which glUniform calls ignore.
        mUniformTexelWidth = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        mUniformTexelHeight = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored kernel again now that mUniformConvolutionMatrix is known.
        setConvolutionKernel(mConvolutionKernel);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Skipped for a zero or negative size, where the step would be infinite or negative. E.g.
        // an output 720 wide gives texelWidth 1/720, about 0.00139, one pixel in texture
        // coordinates.
        if (width > 0 && height > 0) {
            setFloat(mUniformTexelWidth, 1.0f / width);
            setFloat(mUniformTexelHeight, 1.0f / height);
        }
    }

    /**
     * Nine weights, row by row; e.g. all 1/9 blurs, a centre of 1 with zeros around changes
     * nothing.
     */
    public void setConvolutionKernel(final float[] convolutionKernel) {
        // For a sharpen, {0,-1,0, -1,5,-1, 0,-1,0} traces to five times the centre minus the four
        // edge neighbours; the array is kept by reference and read at the next draw.
        mConvolutionKernel = convolutionKernel;
        setUniformMatrix3f(mUniformConvolutionMatrix, mConvolutionKernel);
    }
}
