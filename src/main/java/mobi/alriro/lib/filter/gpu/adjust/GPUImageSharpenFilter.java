/*
 * Sharpens in one pass: the vertex shader works out the four neighbour coordinates one texel away,
 * and the fragment shader weighs them against the centre pixel. The texel size comes from the
 * output size passed to onOutputSizeChanged. The sharpness is kept in mSharpness and is sent in
 * onInitialized and by setSharpness.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Sharpens by subtracting the four direct neighbours, weighted by sharpness, from the centre:
 * 0 leaves the picture as it is, 4 sharpens strongly, negative values soften it.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    /**
     * Neighbour coordinates are computed per vertex and interpolated, so the fragment shader reads
     * them without extra arithmetic. texelWidth and texelHeight are one output pixel in texture
     * units.
     */
    public static final String SHARPEN_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "uniform float texelWidth;\n" +
            "uniform float texelHeight;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftCoordinate;\n" +
            "varying vec2 rightCoordinate;\n" +
            "varying vec2 topCoordinate;\n" +
            "varying vec2 bottomCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    leftCoordinate = textureCoordinate - vec2(texelWidth, 0.0);\n" +
            "    rightCoordinate = textureCoordinate + vec2(texelWidth, 0.0);\n" +
            "    topCoordinate = textureCoordinate - vec2(0.0, texelHeight);\n" +
            "    bottomCoordinate = textureCoordinate + vec2(0.0, texelHeight);\n" +
            "}";
    /**
     * The centre weight 1 + 4s and the four neighbour weights -s add up to 1, so flat areas stay
     * unchanged. With s 0.5, a centre of 0.6 among neighbours of 0.4 gives 0.6 * 3 - 1.6 * 0.5 =
     * 1.0, while an area that is all 0.5 stays 0.5.
     */
    public static final String SHARPEN_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftCoordinate;\n" +
            "varying vec2 rightCoordinate;\n" +
            "varying vec2 topCoordinate;\n" +
            "varying vec2 bottomCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float sharpness;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 around = texture2D(inputImageTexture, leftCoordinate).rgb\n" +
            "                + texture2D(inputImageTexture, rightCoordinate).rgb\n" +
            "                + texture2D(inputImageTexture, topCoordinate).rgb\n" +
            "                + texture2D(inputImageTexture, bottomCoordinate).rgb;\n" +
            "    gl_FragColor = vec4(center.rgb * (1.0 + 4.0 * sharpness) - around * sharpness, center.a);\n" +
            "}";

    private float mSharpness;
    private int mSharpnessLocation;
    /**
     * These hold whatever onOutputSizeChanged last sent. onInitialized does not set them, so the
     * renderer's onOutputSizeChanged call after init supplies them.
     */
    private int mTexelWidthLocation;
    private int mTexelHeightLocation;

    public GPUImageSharpenFilter(final float sharpness) {
        super(SHARPEN_VERTEX_SHADER, SHARPEN_FRAGMENT_SHADER);
        mSharpness = sharpness;
    }

    @Override
    public void onInit() {
        super.onInit();
        mSharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        mTexelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        mTexelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSharpness(mSharpness);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Skipped for a zero size, where 1.0f / 0 would send infinite offsets. For example, a
        // 1080-wide output gives a texelWidth of 1/1080, about 0.000926.
        if (width > 0 && height > 0) {
            setFloat(mTexelWidthLocation, 1.0f / width);
            setFloat(mTexelHeightLocation, 1.0f / height);
        }
    }

    public void setSharpness(final float sharpness) {
        mSharpness = sharpness;
        setFloat(mSharpnessLocation, mSharpness);
    }
}
