/*
 * Wraps one GLSL program that draws a textured quad. The constructor only stores the shader
 * sources; init must then run on the GL thread to build the program and find its locations. After
 * that, onDraw binds the vertex buffers and the input texture and draws. The protected setters
 * queue a task on mRunOnDraw rather than calling GL; onDraw makes the program current and drains
 * that queue, so each value reaches this program just before its quad is drawn.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * One shader pass. The vertex shader places the quad through the transformMatrix uniform, the
 * fragment shader reads the input from inputImageTexture. Uniform setters may be called from any
 * thread: the value is queued and sent on the GL thread just before the next draw.
 */
public class GPUImageFilter {
    /**
     * Corners are taken as x and y (plus z when given) with w forced to 1, so the transform can
     * scale or move them; texture coordinates pass through unchanged.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Tasks from the setters run first in, first out at the next onDraw; every access takes a lock
     * on this list.
     */
    private final LinkedList<Runnable> mRunOnDraw;
    private final String mVertexShader;
    private final String mFragmentShader;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    protected int mOutputWidth;
    protected int mOutputHeight;
    private int mTransformLocation;
    /**
     * Starts as the identity, so corners are drawn where the cube buffer puts them until a
     * transform is set.
     */
    private float[] mTransform = new float[16];
    private boolean mIsInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        mRunOnDraw = new LinkedList<Runnable>();
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        Matrix.setIdentityM(mTransform, 0);
    }

    /**
     * Builds the program on the current GL thread; onInit looks up locations, onInitialized sends
     * the values stored before.
     */
    public final void init() {
        // onInit runs before the flag is set and onInitialized after it, so values sent in
        // onInitialized use the locations onInit has just found.
        onInit();
        mIsInitialized = true;
        onInitialized();
    }

    public void onInit() {
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mTransformLocation = GLES20.glGetUniformLocation(mGLProgId, "transformMatrix");
    }

    public void onInitialized() {
        // Queues the stored matrix again now that mTransformLocation is known, so a transform
        // given before init still reaches the shader at the first draw.
        setTransform(mTransform);
    }

    public final void destroy() {
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Draws the quad given by cubeBuffer, sampling textureId at textureBuffer, into whatever
     * framebuffer is bound. Nothing is drawn before init.
     */
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // The program must be current before the queued tasks run, since glUniform writes to
        // whichever program is in use; tasks still run before init, but then the draw is skipped.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        // glVertexAttribPointer reads from the buffer's current position, so it is reset; two
        // floats per vertex and four vertices in a triangle strip means each buffer needs at least
        // eight floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // With no texture, unit 0 and the sampler uniform are left as they were.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // Unbinds on the active unit, which is unit 0 unless onDrawArraysPre selected another.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Hook for subclasses to bind extra textures or attributes right before the quad is drawn.
     */
    protected void onDrawArraysPre() {
    }

    /**
     * The lock is held only while one task is taken and the task runs outside it, so a setter on
     * another thread never waits for a task; its task runs in this loop or at the next draw.
     */
    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (mRunOnDraw) {
                if (mRunOnDraw.isEmpty()) {
                    return;
                }
                task = mRunOnDraw.removeFirst();
            }
            task.run();
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public int getProgram() {
        return mGLProgId;
    }

    /**
     * A 4x4 column-major matrix applied to the quad's corners, e.g. a scale to zoom the picture.
     */
    public void setTransform(float[] transform) {
        // The array is kept, not copied, and is read when the queued task runs, so changing it
        // before the next draw changes what is sent.
        mTransform = transform;
        setUniformMatrix4f(mTransformLocation, transform);
    }

    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    /**
     * FloatBuffer.wrap shares the array, so its contents are read at the next draw, not when the
     * setter is called; the other array setters behave the same.
     */
    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setPoint(final int location, final PointF point) {
        // Unlike the array setters, x and y are copied now, so later changes to the PointF do not
        // reach the shader.
        final float[] vec2 = new float[]{point.x, point.y};
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, vec2, 0);
            }
        });
    }

    protected void setUniformMatrix3f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
            }
        });
    }

    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

    /**
     * Any thread may queue; the task runs on the GL thread during this filter's next onDraw, after
     * its program is made current.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
