/*
 * Shows decoded video frames in a GLSurfaceView through an external (OES) texture.
 * onSurfaceCreated runs on the GL thread and creates the texture, the SurfaceTexture that wraps it
 * and the shader program; a producer writes frames into that SurfaceTexture. Each onDrawFrame
 * latches the newest frame with updateTexImage and draws it on a quad covering the viewport, using
 * the transform the SurfaceTexture reports. hasFrame and resetTimestamp keep the view black until
 * a frame with a new timestamp arrives. The public methods and the two callbacks that touch
 * surfaceTexture are synchronized on the renderer, so other threads can fetch the SurfaceTexture,
 * reset the wait or release it while the GL thread draws.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of MyGLSurfaceView: creates an external (OES) texture with its SurfaceTexture, which a
 * decoder draws into, and shows the newest frame over the whole view.
 */
public class OesTextureRenderer implements GLSurfaceView.Renderer {
    /**
     * Passes the vertex position through unchanged and multiplies each texture coordinate by the
     * SurfaceTexture's transform matrix, which carries the flip or crop the producer set for the
     * frame.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (textureTransform * vec4(inputTextureCoordinate, 0.0, 1.0)).xy;\n" +
            "}";
    /**
     * External textures cannot be sampled through sampler2D, so the shader must enable
     * GL_OES_EGL_image_external and use samplerExternalOES.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";
    /**
     * The four clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right. TEXTURE gives the matching texture corner for each, so the 4-vertex strip spans
     * the whole viewport.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private SurfaceTexture surfaceTexture;
    /**
     * -1 means no texture; onSurfaceCreated sets a real id and release puts -1 back.
     */
    private int textureId = -1;
    /**
     * Valid only in the GL context that created it, so it is built again on every
     * onSurfaceCreated.
     */
    private int program;
    /**
     * Refilled on every draw by getTransformMatrix and passed with transpose false, since Android
     * matrices are column-major.
     */
    private final float[] transform = new float[16];
    /**
     * glVertexAttribPointer reads from native memory, so these buffers must be direct and in
     * native order. They are built once and their position stays at 0.
     */
    private final FloatBuffer cubeBuffer = floatBuffer(CUBE);
    private final FloatBuffer textureBuffer = floatBuffer(TEXTURE);
    /**
     * Timestamp of the frame held when the timer was reset; until a newer frame arrives the view
     * stays black rather than showing a stale frame.
     */
    private long resetTimestamp = 0;
    /**
     * Set once a latched frame has a timestamp that is non-zero and differs from resetTimestamp;
     * resetTimer and onSurfaceCreated clear it.
     */
    private boolean hasFrame;

    /**
     * Each float takes 4 bytes, so the 8 values of CUBE need 32 bytes. position(0) rewinds after
     * put so GL reads from the first value.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Null before the first onSurfaceCreated and after release. A new context brings a new
     * SurfaceTexture, so the producer must fetch it again.
     */
    public synchronized SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Waits for a new frame from the decoder before showing anything again, as after a resume.
     */
    public synchronized void resetTimer() {
        hasFrame = false;
        // Stores the timestamp of the frame already latched, so that same frame is not taken as
        // new. With no SurfaceTexture it stores 0, which onDrawFrame never accepts.
        resetTimestamp = surfaceTexture != null ? surfaceTexture.getTimestamp() : 0;
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs whenever the view gets a new GL context. Ids from an earlier context are no longer
        // valid, so the texture, the SurfaceTexture and the program are all made again.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The external-texture extension allows only nearest or linear minification and
        // clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        program = createProgram();
        hasFrame = false;
        resetTimestamp = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport follows the view's size, so the quad fills it and the frame is stretched to
        // the view's aspect ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // Before the first onSurfaceCreated or after release, nothing is latched, cleared or
        // drawn.
        if (surfaceTexture == null) {
            return;
        }
        // updateTexImage must run on the thread whose context owns the texture, which is this GL
        // thread. It latches only the newest queued frame; frames queued before it are skipped.
        surfaceTexture.updateTexImage();
        long timestamp = surfaceTexture.getTimestamp();
        // Example: resetTimer runs while a frame with timestamp 5000 is latched. Draws that still
        // see 5000 stay black, and the next frame, say 5033, sets hasFrame. A timestamp of 0 means
        // nothing has been latched yet.
        if (!hasFrame && timestamp != 0 && timestamp != resetTimestamp) {
            hasFrame = true;
        }
        // Clearing on every draw is what keeps the view black while hasFrame is false.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (!hasFrame) {
            return;
        }
        // The matrix can change from frame to frame, so it is read after updateTexImage.
        surfaceTexture.getTransformMatrix(transform);
        GLES20.glUseProgram(program);
        // The names must match the shader's attribute names; GL returns -1 for a name it cannot
        // find.
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "textureTransform"), 1, false, transform, 0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        // The sampler uniform is set to 0 to match texture unit 0, which is made active here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        // Four strip vertices make two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The vertex arrays are enabled only for this draw.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    /**
     * Frees the SurfaceTexture; the GL objects go with the GL context when the view pauses.
     */
    public synchronized void release() {
        // After this, onDrawFrame returns early until onSurfaceCreated creates a new
        // SurfaceTexture.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        textureId = -1;
    }

    /**
     * The shaders can be deleted right after linking: GL only flags them and frees them once the
     * program no longer holds them.
     */
    private static int createProgram() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
