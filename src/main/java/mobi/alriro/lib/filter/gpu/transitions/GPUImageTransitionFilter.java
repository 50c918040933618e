package mobi.alriro.lib.filter.gpu.transitions;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * Base of the transitions between two parts. The renderer hands in the ending part's picture as
 * inputImageTexture and the starting part's as inputImageTexture2 (both drawn into framebuffers,
 * read at textureCoordinate2); the fragment shader mixes them by mixturePercent, which runs from 0
 * to 1 as the time since the transition started goes from 0 to the duration. The shaders read
 * both pictures upside down while saveState is 1 (recording); textureCoordinate2 is turned with
 * it, so that the pictures come out the way the players drew them in both states.
 */
public class GPUImageTransitionFilter extends GPUImageTwoInputFilter {
    /**
     * Shader lines shared by the transitions here: p = picturePosition(textureCoordinate2) is the
     * same place in the framebuffer pictures in both states (p.y = 1 at the top of the drawn
     * frame), and the colours are read there.
     */
    protected static final String TRANSITION_HEADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float mixturePercent;\n" +
            "uniform lowp int saveState;\n" +
            "vec2 picturePosition(vec2 uv) {\n" +
            "    if (saveState == 1) { return vec2(uv.x, 1.0 - uv.y); }\n" +
            "    return uv;\n" +
            "}\n" +
            "vec4 getFromColor(vec2 p) { return texture2D(inputImageTexture, p); }\n" +
            "vec4 getToColor(vec2 p) { return texture2D(inputImageTexture2, p); }\n";

    private int mMixturePercentLocation;
    private int mSaveStateLocation;
    private float mMixturePercent;
    private int mSaveState;
    /**
     * Milliseconds used until setDuration is called.
     */
    private int mDuration = 1000;

    public GPUImageTransitionFilter(String fragmentShader) {
        super(fragmentShader);
        // saveState 0: the framebuffer pictures are stored bottom row first.
        setRotation(Rotation.NORMAL, false, true);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up once the program exists. Values set before then are only held in the fields.
        mMixturePercentLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
        mSaveStateLocation = GLES20.glGetUniformLocation(getProgram(), "saveState");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Values set before the program existed are pushed to the shader here. Without this they
        // would be lost.
        setMixturePercent(mMixturePercent);
        setSaveState(mSaveState);
    }

    /**
     * The second texture is the renderer's framebuffer, so it is left to the renderer.
     */
    @Override
    public void onDestroy() {
        // Must come before super.onDestroy(). -1 marks no texture for this filter.
        filterSourceTexture2 = -1;
        super.onDestroy();
    }

    /**
     * Length of the transition in milliseconds.
     */
    public void setDuration(int duration) {
        // Takes effect on the next setTime; the current mixturePercent is not recomputed.
        mDuration = duration;
    }

    /**
     * Milliseconds since the transition started; e.g. 250 of 1000 gives mixturePercent 0.25.
     * Times outside 0..duration hold at the start or the end.
     */
    public void setTime(long time) {
        // A duration of 0 or less counts as finished, which also avoids dividing by zero.
        float percent = mDuration > 0 ? (float) time / mDuration : 1f;
        // For example, -50 gives 0, and 1500 of 1000 gives 1.
        setMixturePercent(Math.max(0f, Math.min(1f, percent)));
    }

    private void setMixturePercent(float percent) {
        mMixturePercent = percent;
        // The field keeps the value for onInitialized in case the location is not known yet.
        setFloat(mMixturePercentLocation, percent);
    }

    /**
     * 1 while recording, 0 on screen.
     */
    public void setSaveState(int saveState) {
        // Any value other than 1 counts as on screen, both in the shader and in the flip below.
        // That flip matches the constructor's default for 0.
        mSaveState = saveState;
        setInteger(mSaveStateLocation, saveState);
        // The framebuffer pictures are stored bottom row first.
        setRotation(Rotation.NORMAL, false, saveState != 1);
    }
}
