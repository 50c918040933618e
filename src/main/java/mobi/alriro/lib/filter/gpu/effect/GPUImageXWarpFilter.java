/*
 * Shifts the whole image sideways by an amount that waves across its columns and changes with
 * playback time. setTime maps milliseconds to the angle uniform, and onInit re-applies the stored
 * time once the uniform location is known.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageXWarpFilter extends GPUImageFilter implements FilterTimeChangeListener {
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
     * The offset is 0.03 * angle * cos(10 * (angle + x)), taken from the texture's x coordinate,
     * so it varies column by column and reaches at most 0.06 when angle is 2. All channels sample
     * at the shifted point.
     */
    public static final String RGB_FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "varying  vec2 textureCoordinate;\n" +
                    "uniform  float angle ;\n" +
                    "vec2 offset(float progress, float x, float theta) {\n"+
                    "  float phase = progress*progress + progress + theta;\n" +
                    "  float shifty = 0.03*progress*cos(10.0*(progress+x));\n" +
                    "  return vec2(shifty, 0.0);\n" +
                    "}" +
                    "void main() { \n" +
                    "vec2 offset =  offset(angle,textureCoordinate.x ,0.0 ); \n" +
                    "gl_FragColor = texture2D(inputImageTexture, textureCoordinate + offset); \n" +
                    "}\n";
    private float time;
    private boolean mIsInitialized = false;
    private float angle;
    protected int angleLocation;

    public GPUImageXWarpFilter() {
        super(RGB_VERTEX_SHADER, RGB_FRAGMENT_SHADER);
    }

    /**
     * Angle is sin(t / 1000) + 1, which lies in [0, 2]: 0 ms gives 1, and about 4712 ms gives 0,
     * which leaves the image unshifted.
     */
    @Override
    public void setTime(float time) {
        this.time = time;
        setAngle((float) Math.sin(time / 1000f)+1);
    }

    /**
     * The location lookup must come before re-applying the time, because setTime uploads through
     * that location.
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
