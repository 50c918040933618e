/*
 * Adds a second texture, on unit 3 with its own coordinate attribute, to the single-input pass.
 * setBitmap queues the upload for the GL thread; onDrawArraysPre then binds that texture and the
 * second coordinate buffer just before each quad is drawn, while the base draw handles the first
 * input on unit 0. setRotation decides how the second picture lies over the quad.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * A filter with a second input: a bitmap uploaded to filterSourceTexture2 and read in the fragment
 * shader as inputImageTexture2 at textureCoordinate2.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    /**
     * The second coordinates come from their own attribute, so the overlay can be rotated or
     * flipped apart from the main input.
     */
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    public int filterSecondTextureCoordinateAttribute;
    public int filterInputTextureUniform2;
    /**
     * -1 until a bitmap has been uploaded.
     */
    public int filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    protected FloatBuffer mTexture2CoordinatesBuffer;
    protected Bitmap mBitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Fills the second coordinate buffer at construction, so onDrawArraysPre always finds it
        // set.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // A bitmap set before init is uploaded now that the program exists.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            setBitmap(mBitmap);
        }
    }

    /**
     * Keeps the bitmap and uploads it on the GL thread at the next draw, replacing the previous
     * texture. The bitmap must stay unrecycled until then.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mBitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Checked again on the GL thread, since the bitmap may be recycled between the
                // call and the next draw.
                if (bitmap.isRecycled()) {
                    return;
                }
                // The earlier texture is deleted before the new one is loaded, so repeated calls
                // keep a single texture.
                if (filterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
                }
                // Unit 3 is selected before loading, so any binding the upload makes leaves the
                // main input on unit 0 alone.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset after deleting, so a later setBitmap or destroy does not delete the freed id
        // again.
        if (filterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
            filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        // The base draw later disables only its own two attributes and unbinds on the active unit,
        // which after these lines is unit 3, so unit 0 keeps the main input bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT,
                false, 0, mTexture2CoordinatesBuffer);
    }

    /**
     * Orientation of the second input against the quad.
     */
    public void setRotation(final Rotation rotation, final boolean flipHorizontal,
                            final boolean flipVertical) {
        float[] coords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // GL reads vertex data straight from memory, so the buffer is direct, four bytes per
        // float, in the device's byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords).position(0);
        // Swapped in at once rather than queued; the next draw reads the new buffer.
        mTexture2CoordinatesBuffer = buffer;
    }
}
