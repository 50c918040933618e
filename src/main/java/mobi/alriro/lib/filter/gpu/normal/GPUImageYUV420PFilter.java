/*
 * Renders planar YUV frames whose chroma planes are half width and half height by uploading the Y,
 * U and V planes as three one-byte-per-texel textures and converting them to RGB in the fragment
 * shader through a 3x3 matrix uniform. buildTextures derives an overflow matrix from the row
 * stride and hands the texture uploads to runOnDraw. onDrawArraysPre later binds the three
 * textures to their units for drawing. The isLook flag is raised by onInit and onOutputSizeChanged
 * and cleared by onDraw, and buildTextures drops every frame while it is raised. Texture ids,
 * plane buffers and the flag are shared between callers and the draw path under the filter's lock.
 */
package mobi.alriro.lib.filter.gpu.normal;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

import static android.opengl.GLES20.*;

public class GPUImageYUV420PFilter extends GPUImageFilter {

    /**
     * Texture ids of the three planes. -1 means none exists yet, which makes buildTextures
     * generate one and onDestroy skip the delete.
     */
    private int _ytid = -1;
    private int _utid = -1;
    private int _vtid = -1;
    private int _video_width;
    private int _video_height;
    private Buffer yBuffer, uBuffer, vBuffer;
    private int _yhandle;
    private int _uhandle;
    private int _vhandle;
    private int _mathandle;
    private int _showYUVHandle;
    private int showYUV = 1;
    /**
     * Texture units the planes are bound to. The sampler indices below tell the shader which unit
     * to read, so each index must equal its unit minus GL_TEXTURE0, e.g. GL_TEXTURE5 with 5. Only
     * the six-argument constructor changes the indices.
     */
    private int _textureI = GLES20.GL_TEXTURE5;
    private int _textureII = GLES20.GL_TEXTURE6;
    private int _textureIII = GLES20.GL_TEXTURE7;
    private int _tIindex = 5;
    private int _tIIindex = 6;
    private int _tIIIindex = 7;

    /**
     * Multiplies every vertex after transformMatrix in the vertex shader. The identity leaves
     * positions unchanged, and buildTextures replaces it with a uniform scale when the stride
     * differs from the width.
     */
    protected float[] mOverflow = new float[] {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    protected int mOverflowLocation;

    protected FloatBuffer mTextureCoordinatesBuffer;

    public static final String YUV_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n" +
            "uniform mat4 overflowMatrix;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = overflowMatrix * transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * With show_yuv equal to 1, the shader subtracts the 16/255 luma offset and centres both
     * chroma samples on zero before multiplying by um3_ColorConversion; a Y byte of 16 gives yuv.x
     * of 0. Any other show_yuv value passes inputImageTexture through unchanged.
     */
    private static final String YUV_FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "uniform sampler2D tex_y;\n" +
                    "uniform sampler2D tex_u;\n" +
                    "uniform sampler2D tex_v;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform mat3 um3_ColorConversion;" +
                    "uniform int show_yuv;" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "if(show_yuv == 1){ " +
                    "vec3 yuv;" +
                    "vec3 rgb;" +
                    "yuv.x = (texture2D(tex_y, textureCoordinate).r - (16.0 / 255.0));" +
                    "yuv.y = (texture2D(tex_u, textureCoordinate).r - 0.5);" +
                    "yuv.z = (texture2D(tex_v, textureCoordinate).r - 0.5);" +
                    "rgb = um3_ColorConversion * yuv;" +
                    "gl_FragColor = vec4(rgb, 1);" +
                    "}else{" +
                    "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}" +
                    "}\n";

    /**
     * When true, onDraw uses the coordinates built by setRotation instead of the ones its caller
     * passes.
     */
    private boolean useMTextureBuffer;

    /**
     * Loaded into um3_ColorConversion by onInitialized.
     */
    float[] g_bt709 = {
            1.164f,  1.164f, 1.164f,
            0.0f,     -0.213f, 2.112f,
            1.793f,  -0.533f, 0.0f,
    };
    /**
     * While true, buildTextures returns at once and the frame is lost.
     */
    boolean isLook;

    public GPUImageYUV420PFilter(int textureI, int textureII, int textureIII) {
        super(YUV_VERTEX_SHADER, YUV_FRAGMENT_SHADER);
        _textureI = textureI;
        _textureII = textureII;
        _textureIII = textureIII;
    }
    /**
     * The caller's fragment shader needs the uniform names onInit looks up. A missing name yields
     * location -1, and GL ignores uniform sets at -1.
     */
    public GPUImageYUV420PFilter(String filt, int textureI, int textureII, int textureIII) {
        super(YUV_VERTEX_SHADER, filt);
        _textureI = textureI;
        _textureII = textureII;
        _textureIII = textureIII;
    }
    public GPUImageYUV420PFilter(int textureI, int textureII, int textureIII, int tIindex, int tIIindex, int tIIIindex) {
        super(YUV_VERTEX_SHADER, YUV_FRAGMENT_SHADER);
        _textureI = textureI;
        _textureII = textureII;
        _textureIII = textureIII;
        _tIindex = tIindex;
        _tIIindex = tIIindex;
        _tIIIindex = tIIIindex;
    }


    /**
     * lineSizeWidth is the Y row stride in bytes and becomes the texture width, so y must hold
     * lineSizeWidth*height bytes and u and v must hold (lineSizeWidth/2)*(height/2) each. The
     * buffers are only stored here and read when the queued upload runs, so they must not be
     * reused before then.
     */
    public synchronized void buildTextures(final Buffer y, final Buffer u, final Buffer v, final int lineSizeWidth, final int width, final int height) {

        if(isLook){
            return;
        }
        // Resetting to identity first stops scales from successive calls compounding.
        Matrix.setIdentityM(mOverflow, 0);


        // Enlarge the output when the line stride differs from the frame width
        if(lineSizeWidth!=width){
            // Example: a stride of 1280 and a width of 1200 give (80*2+1200)/1200, about 1.133,
            // applied to x and y alike.
            float sc = (lineSizeWidth - width)*2 + width;
            sc/=(float)width;
            Matrix.scaleM(mOverflow, 0, sc,  sc, 1.0f);
        }
        setOverflow(mOverflow);

        // The GL work runs later through runOnDraw, not here. It takes the filter's lock so the
        // buffer fields and texture ids cannot change during a synchronized draw.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                synchronized (GPUImageYUV420PFilter.this) {
                    yBuffer = y;
                    uBuffer = u;
                    vBuffer = v;

                    boolean bb = false;
                    // A change in stride or height gives every plane texture a fresh id. Width
                    // alone is not compared because the texture is sized by the stride.
                    if (lineSizeWidth != _video_width || height != _video_height) {
                        bb = true;
                    }
                    if (bb) {
                        _video_width = lineSizeWidth;
                        _video_height = height;
                    }
                    if (_ytid < 0 || bb) {
                        if (_ytid >= 0) {
                            glDeleteTextures(1, new int[]{_ytid}, 0);
                        }
                        int[] textures = new int[1];
                        glGenTextures(1, textures, 0);
                        _ytid = textures[0];
                    }

                    glBindTexture(GL_TEXTURE_2D, _ytid);
                    // GL_LUMINANCE stores one byte per texel, which the shader reads as the .r
                    // channel.
                    glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, _video_width, _video_height, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, yBuffer);

                    // No mipmaps are built, so the minifying filter must be a non-mipmap one such
                    // as GL_NEAREST for the texture to be sampled at all.
                    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
                    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

                    if (_utid < 0 || bb) {
                        if (_utid >= 0) {
                            glDeleteTextures(1, new int[]{_utid}, 0);
                        }
                        int[] textures = new int[1];
                        glGenTextures(1, textures, 0);
                        _utid = textures[0];
                    }

                    glBindTexture(GL_TEXTURE_2D, _utid);
                    // Chroma planes are half size in each direction with integer division: a
                    // stride of 1281 gives 640 texels per row.
                    glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, _video_width / 2, _video_height / 2, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, uBuffer);

                    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
                    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

                    if (_vtid < 0 || bb) {
                        if (_vtid >= 0) {
                            glDeleteTextures(1, new int[]{_vtid}, 0);
                        }
                        int[] textures = new int[1];
                        glGenTextures(1, textures, 0);
                        _vtid = textures[0];
                    }

                    glBindTexture(GL_TEXTURE_2D, _vtid);
                    glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, _video_width / 2, _video_height / 2, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, vBuffer);

                    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
                    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
                }
            }
        });
    }

    /**
     * Resetting the ids to -1 makes the next upload generate new textures rather than bind deleted
     * ones.
     */
    @Override
    public void onDestroy() {
        if(_ytid >=0){
            glDeleteTextures(1, new int[]{_ytid},0);
            _ytid = -1;
        }
        if(_utid >=0){
            glDeleteTextures(1, new int[]{_utid},0);
            _utid = -1;
        }
        if(_vtid >=0){
            glDeleteTextures(1, new int[]{_vtid},0);
            _vtid = -1;
        }

    }

    /**
     * Clears isLook so later buildTextures calls are accepted. With useMTextureBuffer set,
     * setRotation must have run first, because mTextureCoordinatesBuffer stays null until then.
     */
    @Override
    public synchronized void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        isLook = false;
        super.onDraw(textureId, cubeBuffer, useMTextureBuffer ? mTextureCoordinatesBuffer : textureBuffer);
    }

    /**
     * Attaches each plane texture to its unit and points the matching sampler uniform at that
     * unit's index, so tex_y, tex_u and tex_v read the latest uploads.
     */
    @Override
    protected synchronized void onDrawArraysPre() {
        GLES20.glActiveTexture(_textureI);
        GLES20.glBindTexture(GL_TEXTURE_2D,_ytid);
        GLES20.glUniform1i(_yhandle,_tIindex);

        GLES20.glActiveTexture(_textureII);
        GLES20.glBindTexture(GL_TEXTURE_2D,_utid);
        GLES20.glUniform1i(_uhandle,_tIIindex);

        GLES20.glActiveTexture(_textureIII);
        GLES20.glBindTexture(GL_TEXTURE_2D,_vtid);
        GLES20.glUniform1i(_vhandle,_tIIIindex);

    }

    /**
     * Uniform locations come from getProgram after super.onInit and feed onDrawArraysPre,
     * onInitialized and setOverflow. Raising isLook drops frames until the first draw.
     */
    @Override
    public void onInit() {
        super.onInit();
        isLook = true;
        _yhandle = GLES20.glGetUniformLocation(getProgram(), "tex_y");
        _uhandle = GLES20.glGetUniformLocation(getProgram(), "tex_u");
        _vhandle = GLES20.glGetUniformLocation(getProgram(), "tex_v");
        _mathandle = GLES20.glGetUniformLocation(getProgram(), "um3_ColorConversion");
        _showYUVHandle = GLES20.glGetUniformLocation(getProgram(), "show_yuv");
        mOverflowLocation = GLES20.glGetUniformLocation(getProgram(), "overflowMatrix");
    }

    /**
     * Pushes the conversion matrix, the show flag and the overflow matrix into the uniforms
     * located in onInit.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setUniformMatrix3f(_mathandle, g_bt709);
        setShowYUV(showYUV);
        setOverflow(mOverflow);
    }

    /**
     * Raising isLook makes buildTextures ignore frames until onDraw runs again.
     */
    @Override
    public synchronized void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        isLook = true;
    }

    public synchronized void setOverflow(float[] mat){
        mOverflow = mat;

        setUniformMatrix4f(mOverflowLocation, mat);
    }

    /**
     * The 32 bytes hold 8 floats, the s and t of four vertices. flip rewinds the buffer to
     * position 0 so it is read from the start.
     */
    public synchronized void setRotation(final Rotation rotation,
                                         final boolean flipHorizontal, final boolean flipVertical) {
        float[] buffer;
        buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        FloatBuffer iBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        iBuffer.put(buffer);
        iBuffer.flip();
        mTextureCoordinatesBuffer = iBuffer;
    }

    /**
     * 1 selects the YUV path in the shader; any other value samples inputImageTexture.
     */
    public void setShowYUV(int showYUV) {
        this.showYUV = showYUV;
        setInteger(_showYUVHandle,showYUV);
    }

    public void setUseMTextureBuffer(boolean useMTextureBuffer) {
        this.useMTextureBuffer = useMTextureBuffer;
    }
}
