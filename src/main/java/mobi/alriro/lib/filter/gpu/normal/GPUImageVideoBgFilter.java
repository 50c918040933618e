/*
 * Draws a bitmap, uploaded as a second texture on unit 8, instead of the primary input. The
 * fragment colour comes only from inputImageTexture3. Its coordinates come from
 * mTexture2CoordinatesBuffer, transformed by transformMatrix2. setBitmap defers the upload to the
 * draw thread through runOnDraw. onDrawArraysPre binds that texture on each draw and rebuilds the
 * coordinate buffer with a vertical flip chosen from the filter group and isSaveState.
 * setFilterGroup must be called before the first draw, because onDrawArraysPre reads the group's
 * framebuffer textures.
 */
package mobi.alriro.lib.filter.gpu.normal;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

public class GPUImageVideoBgFilter extends GPUImageFilter {
    /**
     * The second texture is read with its t coordinate mirrored as 1 - t, so t = 0.2 samples at
     * 0.8. Neither the primary texture nor mixturePercent affects the output.
     */
    public static final String SCREEN_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture3;\n" +
            " uniform lowp float mixturePercent;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 textureColor2 = texture2D(inputImageTexture3, vec2(textureCoordinate2.x,1.0-textureCoordinate2.y) );\n" +
            "     gl_FragColor =textureColor2;\n" +
            " }";

    /**
     * Holds the last bitmap accepted by setBitmap, and onInit queues it for upload again.
     */
    protected Bitmap mBitmap;

    /**
     * transformMatrix2 maps the second coordinate set. It starts as the identity, so the
     * coordinates pass through unchanged until setTransform2 supplies another matrix.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate3;\n" +
            "uniform mat4 transformMatrix;\n" +
            "uniform mat4 transformMatrix2;\n" +

            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = vec4(transformMatrix2 * vec4(inputTextureCoordinate3.xyz, 1.0)).xy;" +
            "}";

    private GPUImageFilterGroup filterGroup;


    public int filterInputTextureUniform2;
    public int filterSecondTextureCoordinateAttribute;
    /**
     * The value -1 means no texture is loaded. setBitmap's task uses it to decide between creating
     * and replacing a texture, and onDestroy puts it back to -1.
     */
    public int filterSourceTexture2 = -1;

    protected ByteBuffer mTexture2CoordinatesBuffer;
    /**
     * Column-major identity matrix, sent to the shader in onInitialized.
     */
    protected float[] mTransform2={   1.0f, .0f, .0f, .0f,
            .0f, 1.0f, .0f, .0f,
            .0f, .0f, 1.0f, .0f,
            .0f, .0f, .0f, 1.0f};
    protected int mTransformLocation2;
    private boolean isSaveState=false;

    public  GPUImageVideoBgFilter(){
        super(VERTEX_SHADER,SCREEN_BLEND_FRAGMENT_SHADER);
        setRotation(Rotation.NORMAL, false, false);
    }

    private Bitmap lastBitmap = mBitmap;

    public Bitmap getTextureBitmap(){
        return mBitmap;
    }

    /**
     * The texture handle is reset after deletion, so a later setBitmap creates a fresh texture
     * instead of deleting the old one again.
     */
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{
                filterSourceTexture2
        }, 0);
        filterSourceTexture2 = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        // Unit 8 keeps the bitmap away from unit 0, which the parent uses for the primary input.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 8);

        // The flip follows the parity of the group's framebuffer textures. An even count flips
        // vertically only when isSaveState is true, and an odd count inverts that. For example, 3
        // textures with isSaveState false gives flipVertical true.
        int l=filterGroup.getmFrameBufferTextures().length;
        if(l%2==0){
            setRotation(Rotation.NORMAL,false,isSaveState);//ISaveState=true 使用FBO绘制后反转图像
        }else {
            setRotation(Rotation.NORMAL,false,!isSaveState);
        }

        // The attribute reads from the buffer that was just rebuilt, two floats per vertex.
        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                mTexture2CoordinatesBuffer);

    }

    @Override
    public void onInit() {
        super.onInit();
        // These lookups need the program that super.onInit linked; onDrawArraysPre and
        // setTransform2 rely on them.
        filterSecondTextureCoordinateAttribute =   GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        mTransformLocation2 = GLES20.glGetUniformLocation(getProgram(), "transformMatrix2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        // A bitmap set before initialization is queued again here now that the program exists.
        if(mBitmap!=null){
            setBitmap(mBitmap);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTransform2(mTransform2);
    }

    /**
     * Null or recycled bitmaps are ignored. The GL upload runs later inside runOnDraw, and the
     * bitmap is checked again there because it may have been recycled before the task runs. An
     * existing texture is deleted before the new one is loaded.
     */
    public void setBitmap(final Bitmap bitmap) {
        if(bitmap==null||bitmap.isRecycled()){
            return;
        }
        mBitmap = bitmap;
        synchronized (bitmap) {
        runOnDraw(new Runnable() {
            public void run() {
                if (filterSourceTexture2 == -1) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
                    if(bitmap==null || bitmap.isRecycled()){
                        return;
                    }
                    filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, -1, false);
                } else {
                    if(bitmap==null || bitmap.isRecycled()){
                        return;
                    }
                    GLES20.glDeleteTextures(1, new int[]{
                            filterSourceTexture2
                    }, 0);
                    filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, -1, false);
                }

            }
        });
        }
    }

    public void setFilterGroup(GPUImageFilterGroup group) {
        this.filterGroup = group;
    }

    /**
     * Only the second coordinate buffer is replaced. It is a direct buffer of 32 bytes, eight
     * floats for four (s, t) pairs, in native byte order.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coord = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        ByteBuffer bb = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer texturesBuffer = bb.asFloatBuffer();
        texturesBuffer.put(coord);
        texturesBuffer.flip();
        mTexture2CoordinatesBuffer = bb;
    }

    /**
     * The flag is read on every draw in onDrawArraysPre.
     */
    public void setSaveState(boolean state){
        isSaveState=state;
    }

    /**
     * The array is kept by reference and uploaded to the transformMatrix2 uniform.
     */
    public void setTransform2(float[] mTransform2){
        this.mTransform2=mTransform2;
        setUniformMatrix4f( mTransformLocation2,mTransform2);
    }

}
