/*
 * Draws an external OES texture onto the current target and clamps each texture coordinate to a
 * configurable upper bound. Uniform locations are looked up in onInit after the parent has built
 * the program. onInitialized then pushes the stored bounds, and each setter stores its value and
 * passes it on through setFloat. onDraw activates the program, runs the queued tasks, binds the
 * vertex and texture attributes and the external texture, calls the onDrawArraysPre hook, draws,
 * and then unbinds.
 */
package mobi.alriro.lib.filter.gpu.normal;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageExternalOES extends GPUImageFilter {
    /**
     * Coordinates above a bound are clamped before sampling, so everything past the bound repeats
     * the edge texel. For example, validWidthPixelRange 0.75 makes a fragment at x = 0.9 sample x
     * = 0.75. The bounds are compared against texture coordinates, not pixel counts.
     */
    private static final String mFragmentShader =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "uniform float validHeightPixelRange;\n" +
                    "uniform float validWidthPixelRange;\n" +
                    "void main() {\n" +
                    "vec2 coordinate = vec2(textureCoordinate.x,textureCoordinate.y);"+
                    "if(textureCoordinate.y>validHeightPixelRange)"+
                    "{   coordinate.y = validHeightPixelRange;}"+
                    "if(textureCoordinate.x>validWidthPixelRange)"+
                    "{   coordinate.x = validWidthPixelRange; }" +
                    "gl_FragColor = texture2D(inputImageTexture, coordinate);\n" +
                    "}\n";



    /**
     * Only transformMatrix moves the vertices; the texture coordinate passes through to the
     * fragment shader unchanged.
     */
    private static final String mVertexShader =
            "uniform mat4 transformMatrix;\n" +
                    "uniform mat4 uSTMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                    "  textureCoordinate =  inputTextureCoordinate.xy;\n" +
                    "}\n";
    /**
     * The default of 1.0 leaves the usual 0..1 coordinates unclamped. The value is kept in the
     * field so onInitialized can apply it once the program exists.
     */
    private float validHeightPixelRange=1.0f;
    private int validHeightPixelRangeLocation;
    private float validWidthPixelRange=1.0f;
    private int validWidthPixelRangeLocation;

    public GPUImageExternalOES() {
        super(mVertexShader,mFragmentShader);

    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(this.mGLProgId);
        // Queued tasks, such as uniform updates, run after glUseProgram so that they act on this
        // program.
        this.runPendingOnDrawTasks();
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, 5126, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 2, 5126, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);
        // A textureId of -1 skips the binding, so the draw samples whatever texture the unit
        // already holds.
        if (textureId != -1) {
            GLES20.glActiveTexture(33984);
            // 36197 is GL_TEXTURE_EXTERNAL_OES
            GLES20.glBindTexture(36197, textureId);
            // The sampler uniform is pointed at texture unit 0, the unit made active just above.
            GLES20.glUniform1i(this.mGLUniformTexture, 0);
        }

        // Subclasses get this hook to set extra state after the attributes and texture are bound
        // and before the draw call.
        this.onDrawArraysPre();
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
        GLES20.glBindTexture(36197, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.validHeightPixelRangeLocation = GLES20.glGetUniformLocation(getProgram(), "validHeightPixelRange");
        this.validWidthPixelRangeLocation = GLES20.glGetUniformLocation(getProgram(), "validWidthPixelRange");
    }

    /**
     * Re-applies the stored bounds after initialization, so values set before the program existed
     * also reach the shader.
     */
    public void onInitialized() {
        super.onInitialized();
        this.setValidHeightPixelRange(this.validHeightPixelRange);
        this.setValidWidthPixelRange(this.validWidthPixelRange);
    }

    public void setValidHeightPixelRange(float validHeightPixelRange) {
        this.validHeightPixelRange = validHeightPixelRange;
        this.setFloat(this.validHeightPixelRangeLocation, validHeightPixelRange);
    }

    public void setValidWidthPixelRange(float validWidthPixelRange) {
        this.validWidthPixelRange = validWidthPixelRange;
        this.setFloat(this.validWidthPixelRangeLocation, validWidthPixelRange);
    }
}
