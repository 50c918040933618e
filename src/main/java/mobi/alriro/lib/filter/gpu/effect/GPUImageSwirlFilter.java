/*
 * Swirls the texture around a centre point, rotating samples more strongly the nearer they lie to
 * that point. Setters store each parameter in a field and upload it as a uniform. onInit looks up
 * the uniform locations, onInitialized replays the stored values, and an output size change
 * recomputes the aspect ratio. Background-scale callbacks update xScale and yScale, which divide
 * the centre before the shader measures distances, while time updates are accepted and ignored.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.PointF;
import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Creates a swirl distortion on the image.
 */
public class GPUImageSwirlFilter extends GPUImageFilter implements FilterTimeChangeListener,BgVideoScaleChangeListener {
    /**
     * Converts the centre to texture space by dividing x by xScale and y by aspectRatio and
     * yScale, using 1 - y when flip is nonzero; e.g. centre (0.5, 0.5) at aspect 0.5625 with unit
     * scales gives (0.5, 0.889). Inside the radius the turn is percent squared times angle times
     * 8, where percent falls from 1 at the centre to 0 at the edge. For example, radius 0.5,
     * distance 0.25 and angle 1 give percent 0.5 and a rotation of 2 radians about the centre,
     * fading to zero at the edge so there is no seam.
     */
    public static final String SWIRL_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "uniform highp float aspectRatio;\n" +
            "uniform highp vec2 center;\n" +
            "uniform highp float radius;\n" +
            "uniform highp float angle;\n" +
            "uniform highp float xScale;"+
            "uniform highp float yScale;"+
            "uniform highp int flip;\n"+
            "void main()\n" +
            "{\n" +
            "highp vec2 textureCoordinateToUse  = textureCoordinate;\n" +
            "highp vec2 useCenter ;"+
            "if(flip ==0){ " +
            "  useCenter = vec2(center.x/xScale,center.y / aspectRatio / yScale);" +
            "  } else {" +
            "   useCenter = vec2(center.x/xScale,(1.0 -center.y) / aspectRatio / yScale);" +
            " }" +
            "highp float dist = distance(useCenter, textureCoordinateToUse);\n" +
            "if (dist < radius)\n" +
            "{\n" +
            "textureCoordinateToUse -= useCenter;\n" +
            "highp float percent = (radius - dist) / radius;\n" +
            "highp float theta = percent * percent * angle * 8.0;\n" +
            "highp float s = sin(theta);\n" +
            "highp float c = cos(theta);\n" +
            "textureCoordinateToUse = vec2(dot(textureCoordinateToUse, vec2(c, -s)), dot(textureCoordinateToUse, vec2(s, c)));\n" +
            "textureCoordinateToUse += useCenter;\n" +
            "}\n" +
            "\n" +
            "gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse );\n" +
            "\n" +
            "}\n";

    private float mRadius;
    private float mAngle;
    private PointF mCenter;
    private int mCenterLocation;
    private int mRadiusLocation;
    private int mAngleLocation;
    private float mAspectRatio;
    private int mAspectRatioLocation;
    /**
     * Both default to 1, so the centre is not rescaled until a background-scale callback arrives.
     */
    private float xScale = 1.0f;
    private float yScale = 1.0f;
    private int xScaleLocation;
    private int yScaleLocation;
    /**
     * Zero keeps the centre's y as given; any other value measures it from the opposite edge.
     */
    private int flip = 0;
    private int flipLocation;

    public GPUImageSwirlFilter() {
        this(0.5f, 1.0f, new PointF(0.5f, 0.5f));
    }

    /**
     * The vertex shader applies transformMatrix to the position and passes the texture coordinate
     * through unchanged.
     */
    public GPUImageSwirlFilter(final float radius, final float angle, final PointF center) {
        super("attribute vec4 position;\n" +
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
                "}", SWIRL_FRAGMENT_SHADER);
        mRadius = radius;
        mAngle = angle;
        mCenter = center;
    }

    /**
     * Does nothing, because the swirl depends only on the explicitly set radius, angle and centre,
     * not on playback time.
     */
    @Override
    public void setTime(float time) {

    }

    private void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        setFloat(mAspectRatioLocation, aspectRatio);
    }

    /**
     * Looks up each uniform location after the base class has built the program; the setters
     * upload to these locations.
     */
    @Override
    public void onInit() {
        super.onInit();
        mAngleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        mCenterLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        xScaleLocation = GLES20.glGetUniformLocation(getProgram(), "xScale");
        yScaleLocation = GLES20.glGetUniformLocation(getProgram(), "yScale");
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        flipLocation = GLES20.glGetUniformLocation(getProgram(), "flip");
    }

    /**
     * Re-sends every stored parameter, so values given to the constructor or to setters before
     * initialization reach the shader.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setRadius(mRadius);
        setAngle(mAngle);
        setCenter(mCenter);
        setXScale(xScale);
        setYScale(yScale);
        setFlip(flip);
    }

    /**
     * Stores height over width, e.g. 0.5625 for 1920x1080; the shader divides the centre's y by
     * this value.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        setAspectRatio(height / (float) width);
        super.onOutputSizeChanged(width, height);
    }

    /**
     * The radius of the distortion, 0.5 by default.
     *
     * @param radius the distortion radius
     */
    public void setRadius(final float radius) {
        mRadius = radius;
        setFloat(mRadiusLocation, mRadius);
    }

    /**
     * The amount of distortion to apply, 1.0 by default.
     *
     * @param angle the swirl strength
     */
    public void setAngle(final float angle) {
        mAngle = angle;
        setFloat(mAngleLocation, mAngle);
    }

    /**
     * The center about which to apply the distortion, with (0.5, 0.5) as the
     * default.
     *
     * @param center the distortion center
     */
    public void setCenter(final PointF center) {
        mCenter = center;
        setPoint(mCenterLocation,center);
    }

    /**
     * Callbacks from background-scale changes, routed through the same setters as direct calls.
     */
    @Override
    public void onXScale(float xScale) {
        setXScale(xScale);
    }

    @Override
    public void onYScale(float yScale) {
        setYScale(yScale);
    }

    public void setXScale(float xScale) {
        this.xScale = xScale;
        setFloat(xScaleLocation, xScale);
    }

    public void setYScale(float yScale) {
        this.yScale = yScale;
        setFloat(yScaleLocation, yScale);
    }

    /**
     * Stored as an int uniform; the shader tests only whether it equals zero.
     */
    public void setFlip(int flip) {
        this.flip = flip;
        setInteger(flipLocation, flip);
    }
}
