/*
 * Applies a radial pinch or bulge distortion to a texture, with an optional eased animation that
 * drives the radius value. Setters cache each parameter in a field and upload it as a shader
 * uniform. onInit looks up the uniform locations, and onInitialized replays the cached values, so
 * values set before the program exists still reach the shader. Output size changes recompute the
 * aspect ratio, and external time and background-scale callbacks arrive through setTime, onXScale
 * and onYScale.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.animation.AccelerateDecelerateInterpolator;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageSwirlBulgeFilter extends GPUImageFilter implements FilterTimeChangeListener ,BgVideoScaleChangeListener{
    /**
     * Passes the texture coordinate through unchanged. It derives the center varying by
     * multiplying centerVer, padded to (x, y, 1, 1), by scaleMatrix, so with the identity default
     * the center comes out as centerVer.
     */
    public static final String BULGE_VERTEX_SHADER ="attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n"+
            " \n"+
            "uniform mat4 transformMatrix;\n"+
            "uniform mat4 scaleMatrix;\n"+
            "uniform vec2 centerVer;\n"+
            "\n"+
            "varying vec4 textureCoordinate;\n"+
            "varying vec2 center;\n"+
            " \n"+
            "void main()\n"+
            "{\n"+
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n"+
            "    textureCoordinate = inputTextureCoordinate;\n"+
            "    center = vec4( scaleMatrix * vec4(centerVer.xy,1.0,1.0)).xy;"+
            "}";
    /**
     * Maps each coordinate with xy = 2 * (uv + 0.3) - 1, so the distortion centre sits at uv (0.2,
     * 0.2) and only points within distance 1 of it change. Distort raises the polar radius to the
     * power scale and then inverts the mapping: with scale 0.5, a point at radius 0.25 samples
     * from radius 0.5, while scale 1 leaves the image as it is. Because 1 to any power is 1, the
     * circle's edge meets the untouched area without a seam.
     */
    public static final String BULGE_FRAGMENT_SHADER = "" +
            "precision highp float;\n"+
            "varying highp vec4 textureCoordinate;\n"+
            "varying highp vec2 center;\n"+
            "\n"+
            "uniform sampler2D inputImageTexture;\n"+
            "\n"+
            "uniform highp float aspectRatio;\n"+
            "uniform highp float radius;\n"+
            "uniform highp float scale;\n"+
            "uniform highp float xScale;"+
            "uniform highp float yScale;"+
            "uniform highp int flip;\n"+
            "vec2 Distort(vec2 p)\n" +
            "{\n" +
            "    float theta  = atan(p.y, p.x);\n" +
            "    float radius = length(p);\n" +
            "    radius = pow(radius, scale);\n" +
            "    p.x = radius * cos(theta);\n" +
            "    p.y = radius * sin(theta);\n" +
            "    return 0.5 * (p + 1.0) - 0.3;\n" +
            "}"+
            "void main()\n" +
            "{\n" +
            "vec2 xy = 2.0 * (textureCoordinate.xy+0.3)  - 1.0;\n" +
            "  vec2 uv;\n" +
            "  float d = length(xy);\n" +
            "  if (d < 1.0)\n" +
            "  {\n" +
            "    uv = Distort(xy);\n" +
            "  }\n" +
            "  else\n" +
            "  {\n" +
            "    uv = textureCoordinate.xy;\n" +
            "  }\n" +
            "  vec4 c = texture2D(inputImageTexture, uv);\n" +
            "  gl_FragColor = c;"+
            "}";
    protected int mScaleMatLocation;
    /**
     * Column-major 4x4 identity matrix, uploaded as scaleMatrix; the setter keeps whatever array
     * reference it is given.
     */
    protected float[] mScaleMat = new float[]{1f,0f,0f,0f,0f,1f,0f,0f,0f,0f,1f,0f,0f,0f,0f,1f};

    private float mRadius;
    private float mScale;
    private PointF mCenter;
    private int mCenterLocation;
    private int mRadiusLocation;
    private int mScaleLocation;
    private float mAspectRatio;
    private int mAspectRatioLocation;
    private float xScale = 1;
    private float yScale = 1;
    private int xScaleLocation;
    private int yScaleLocation;
    private boolean mIsInitialized = false;
    private int flip = 0;
    private int flipLocation;
    private float time;


    /**
     * Created only by useAnimator; while it is null, setTime just records the time.
     */
    private ValueAnimator valueAnimator;

    /**
     * Defaults are radius 0.25, exponent 0.5 and centre (-1, -1).
     */
    public GPUImageSwirlBulgeFilter() {
        this(0.25f, 0.5f, new PointF(-1f, -1f));
    }

    public GPUImageSwirlBulgeFilter(final float radius, final float scale, final PointF center) {
        super(BULGE_VERTEX_SHADER, BULGE_FRAGMENT_SHADER);
        mRadius = radius;
        mScale = scale;
        mCenter = center;
    }

    private void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        setFloat(mAspectRatioLocation, aspectRatio);
    }

    /**
     * Resolves every uniform location after the base class builds the program. It then re-applies
     * the stored time so that an animator created earlier is seeked to it.
     */
    @Override
    public void onInit() {
        super.onInit();
        mIsInitialized = true;
        mScaleMatLocation = GLES20.glGetUniformLocation(getProgram(),"scaleMatrix");
        mScaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        mCenterLocation = GLES20.glGetUniformLocation(getProgram(),"centerVer");
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        xScaleLocation = GLES20.glGetUniformLocation(getProgram(), "xScale");
        yScaleLocation = GLES20.glGetUniformLocation(getProgram(), "yScale");
        flipLocation = GLES20.glGetUniformLocation(getProgram(), "flip");
        setTime(time);

    }

    /**
     * Pushes every cached parameter to the shader once initialization finishes, so constructor and
     * early setter values take effect.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setRadius(mRadius);
        setScale(mScale);
        setCenter(mCenter);
        setXScale(xScale);
        setYScale(yScale);
        setFlip(flip);
        setmScaleMat(mScaleMat);
    }

    /**
     * The aspect ratio is height over width, e.g. 1080 / 1920 = 0.5625 for a 1920x1080 output; it
     * is stored before the base class handles the new size.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        setAspectRatio(height / (float) width);
        super.onOutputSizeChanged(width, height);
    }


    public void setCenter(PointF center) {
        mCenter = center;
        setPoint(mCenterLocation,center);
    }

    public void setFlip(int flip) {
        this.flip = flip;
        setInteger(flipLocation,flip);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        setFloat(mRadiusLocation, radius);
    }

    public void setScale(float scale) {
        mScale = scale;
        setFloat(mScaleLocation, scale);
    }

    /**
     * Seeks the animator to the time in milliseconds within its 1200 ms ramp. For example, 600 ms
     * is a fraction of 0.5, which the accelerate-decelerate curve maps to a radius of 0.5.
     */
    @Override
    public void setTime(float time) {
        this.time = time;
        if (valueAnimator != null) {
            valueAnimator.setCurrentPlayTime((long)time);
        }
    }

    /**
     * Background-scale callbacks forward straight to the uniform setters.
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
     * Keeps the given array itself rather than a copy, so editing it later changes only what the
     * next upload sends.
     */
    public void setmScaleMat(float[] mScaleMat) {
        this.mScaleMat = mScaleMat;
        setUniformMatrix4f(mScaleMatLocation,mScaleMat);
    }

    /**
     * Creates, without starting, a 1200 ms animator that eases the radius from 0 to 1; within this
     * class it moves only when setTime seeks it.
     */
    public void useAnimator() {
        valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setDuration(1200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value is a Float in [0, 1], and each update re-uploads it as the
                // radius.
                float value = (float) valueAnimator.getAnimatedValue();
                setRadius(value);
            }
        });
    }

}
