/*
 * Draws planar YUV frames by uploading the Y plane and two half-size chroma planes as one-byte
 * textures and converting them to RGB with fixed coefficients in the fragment shader.
 * buildTextures hands the uploads to runOnDraw, and onDrawArraysPre binds the three textures to
 * units 3 to 5 for the draw. Texture ids are created on the first upload and recreated only when
 * the frame size changes. The vertex shader applies transformMatrix to positions and passes
 * texture coordinates through.
 */
package mobi.alriro.lib.filter.gpu.normal;

import android.opengl.GLES20;

import java.nio.Buffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

import static android.opengl.GLES20.*;

public class GPUImageYUVFilter extends GPUImageFilter {

    /**
     * Plane texture ids, -1 until the first queued upload generates them.
     */
    private int _ytid = -1;
    private int _utid = -1;
    private int _vtid = -1;
    private int _video_width;
    private int _video_height;
    private Buffer yBuffer,uBuffer,vBuffer;
    protected int _yhandle;
    protected int _uhandle;
    protected int _vhandle;

    /**
     * Units and sampler indices are fixed and paired, GL_TEXTUREn with n, so each sampler reads
     * the texture bound to its unit.
     */
    private int _textureI = GLES20.GL_TEXTURE3;
    private int _textureII = GLES20.GL_TEXTURE4;
    private int _textureIII = GLES20.GL_TEXTURE5;
    private int _tIindex = 3;
    private int _tIIindex = 4;
    private int _tIIIindex = 5;

    /**
     * Luma is used as sampled, while each chroma sample is shifted by 0.5 to centre on zero.
     * Example: y of 0.5 with u and v of 0 gives r = g = b = 0.5, a mid gray; v of 0.1 raises r to
     * about 0.614 and lowers g to about 0.442.
     */
    private static String FragmentShader = "" +
            "varying highp vec2 textureCoordinate;  \n"  +  
            "uniform sampler2D s_texture_y;  \n"  +    
            "uniform sampler2D s_texture_u;  \n"  +  
            "uniform sampler2D s_texture_v;\n"  +   
            "\n"+
            "void main()  \n"  +   
            "{  \n"  + 
            "  highp float y = texture2D(s_texture_y, textureCoordinate).r;  \n"  +    
            "  highp float u = texture2D(s_texture_u, textureCoordinate).r - 0.5;  \n"  +     
            "  highp float v = texture2D(s_texture_v, textureCoordinate).r - 0.5;  \n"  +    
            "highp float r = y + 1.13983 * v;\n" + 
            "    highp float g = y - 0.39465 * u - 0.58060 * v;\n" + 
            "    highp float b = y + 2.03211 * u;\n" +   
            "  gl_FragColor = vec4(r,g,b,1.0);  \n"  +    
            "}  "  ;

    public GPUImageYUVFilter() {
        super("" +
                "attribute vec4 position;\n" +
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
                "}", FragmentShader);
    }

    /**
     * Uploads the plane buffers later on the GL thread, each upload with its own buffers; the
     * buffers must stay valid until that queued upload runs.
     */
    public void buildTextures(final Buffer y, final Buffer u, final Buffer v, final int width, final int height) {
        // width and height size the Y texture, and the chroma textures get width/2 by height/2, so
        // y must hold width*height bytes and u and v must hold (width/2)*(height/2) each.
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                yBuffer = y;
                uBuffer = u;
                vBuffer = v;
                boolean bb = false;
                // A size change deletes each old texture and generates a new id before its upload.
                if( width != _video_width || height != _video_height){
                    bb = true;
                }
                if(bb) {
                    _video_width = width;
                    _video_height = height;
                }
                if(_ytid < 0 || bb) {
                    if (_ytid >= 0) {
                        glDeleteTextures(1, new int[]{_ytid}, 0);
                    }
                    int[] textures = new int[1];
                    glGenTextures(1, textures, 0);
                    _ytid = textures[0];
                }

                glBindTexture(GL_TEXTURE_2D, _ytid);
                glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, _video_width, _video_height, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, yBuffer );
                
                // GL_LINEAR needs no mipmap levels, so the texture can be sampled without building
                // them.
                glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
                glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
                // Sizes that are not a power of two need edge clamping on OpenGL ES 2.0.
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
                
                if(_utid < 0 || bb) {
                    if (_utid >= 0) {
                        glDeleteTextures(1, new int[]{_utid}, 0);
                    }
                    int[] textures = new int[1];
                    glGenTextures(1, textures, 0);
                    _utid = textures[0];
                }

                glBindTexture(GL_TEXTURE_2D, _utid);
                // Integer division drops an odd pixel: a 641x481 frame gives 320x240 chroma
                // textures.
                glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, _video_width/2, _video_height/2, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, uBuffer );
                
                glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
                glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
                
                if(_vtid < 0 || bb) {
                    if (_vtid >= 0) {
                        glDeleteTextures(1, new int[]{_vtid}, 0);
                    }
                    int[] textures = new int[1];
                    glGenTextures(1, textures, 0);
                    _vtid = textures[0];
                }

                glBindTexture(GL_TEXTURE_2D, _vtid);
                glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, _video_width/2, _video_height/2, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, vBuffer );
                
                glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
                glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            }
        });
    }

    /**
     * Binds each plane texture to its unit and sets the matching sampler to that unit's index, so
     * the shader reads the latest uploaded textures.
     */
    @Override
    protected void onDrawArraysPre() {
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
     * Sampler locations are read from getProgram after super.onInit. The sampler values themselves
     * are set on every draw in onDrawArraysPre.
     */
    @Override
    public void onInit() {
        super.onInit();
        _yhandle = GLES20.glGetUniformLocation(getProgram(), "s_texture_y");
        _uhandle = GLES20.glGetUniformLocation(getProgram(), "s_texture_u");
        _vhandle = GLES20.glGetUniformLocation(getProgram(), "s_texture_v");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

    }
}
