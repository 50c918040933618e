/*
 * Shifts the red and blue channels of each pixel sideways by a wavy, time-driven amount while
 * green and alpha stay in place, producing a colour-fringe warp. setTime turns the playback time
 * into the angle uniform, and onInit replays the last time once the uniform location is known.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageWarpRGBShiftFilter extends GPUImageFilter implements FilterTimeChangeListener {
    public static final String RGB_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n"+
                    " \n"+
                    "uniform mat4 transformMatrix;\n"+
                    "\n"+
                    "varying vec2 textureCoordinate;\n"+
                    " \n"+
                    "void main()\n"+
                    "{\n"+
                    "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n"+
                    "    textureCoordinate = inputTextureCoordinate.xy;"+
                    "}";
    /**
     * The horizontal offset is 0.05 * angle * cos(10 * (angle + y)), so it changes row by row and
     * peaks at 0.1 of the texture width when angle is 2. Red and blue both sample at the offset
     * position.
     */
    public static final String RGB_FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "varying  vec2 textureCoordinate;\n" +
                    "uniform  float angle ;\n" +
                    "vec2 offset(float progress, float x, float theta) {\n"+
                    "  float phase = progress*progress + progress + theta;\n" +
                    "  float shifty = 0.05*progress*cos(10.0*(progress+x));\n" +
                    "  return vec2(shifty, 0.0);\n" +
                    "}" +
                    "void main() { \n" +
                    "vec2 offset =  offset(angle,textureCoordinate.y ,0.0 ); \n" +
                    "vec4 cr = texture2D(inputImageTexture, textureCoordinate + offset); \n" +
                    "vec4 cga = texture2D(inputImageTexture, textureCoordinate); \n" +
                    "vec4 cb = texture2D(inputImageTexture, textureCoordinate + offset); \n" +
                    "gl_FragColor = vec4(cr.r, cga.g, cb.b, cga.a); \n" +
                    "}\n";
    private float time;
    private boolean mIsInitialized = false;
    private float angle;
    protected int angleLocation;

    public GPUImageWarpRGBShiftFilter() {
        super(RGB_VERTEX_SHADER, RGB_FRAGMENT_SHADER);
    }

    /**
     * Time is in milliseconds and maps to sin(t / 1000) + 1, which lies in [0, 2]; e.g. 1571 ms
     * gives about 2 and 0 ms gives 1.
     */
    @Override
    public void setTime(float time) {
        this.time = time;
        setAngle((float) Math.sin(time / 1000f)+1);
    }

    /**
     * Looks up the angle location first, then re-applies the stored time so that a time set before
     * initialization is uploaded.
     */
    @Override
    public void onInit() {
        super.onInit();
        mIsInitialized = true;
        angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        setTime(time);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        setFloat(angleLocation, angle);
    }

}
