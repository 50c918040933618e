/*
 * Draws a filled circle shaded by a one-hue radial gradient and animates it as a ripple. setColor
 * and setPalette turn a color into HSV, size the gradient from the current radius and start
 * startAnimations. The animation listeners write radius and paint alpha into fields that onDraw
 * reads, so each frame draws the circle as it grows and fades.
 */
package mobi.alriro.lib.view.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import palette.android.lib.loader.PaletteLoader;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class TouchLayout extends View{

    private int radius;
    private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at 300,300 in the constructor; no setter changes the centre.
     */
    private int centerX,centerY;

    /**
     * Scratch buffer reused by both color paths for hue, saturation and value.
     */
    private float[] hsv=new float[3];

    private int glowWidth;

    public TouchLayout(Context context) {
        this(context, null);
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        radius=0;
        // Width, in pixels, that each animation adds to the radius and the gradient extends past
        // it.
        glowWidth=DisplayUtil.dip2px(getContext(),20.f);
        centerX=300;
        centerY=300;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX,centerY,radius,paint);
    }

    public void setColor(int color){

        Color.colorToHSV(color,hsv);

        // The gradient ends at radius + glowWidth, the radius the animation stops at. For example,
        // with radius 0 and glowWidth 60 px, it spans 0 to 60 px and the circle grows to meet its
        // edge.
        RadialGradient rg = new RadialGradient(centerX,
                centerY, radius + glowWidth,
                createGradientColors(hsv),
                new float[] { 0.0f, 1.0f },
                Shader.TileMode.REPEAT);
        paint.setShader(rg);
        startAnimations();
    }

    public void setPalette(int imageId){
        // The shader is replaced only inside onColor, while the animation below starts as soon as
        // load returns, without waiting for the callback.
        PaletteLoader.getInstance().load(getResources(), imageId, new PaletteLoader.ColorListener() {
            @Override
            public void onColor(Drawable drawable, int color) {
                Color.colorToHSV(color,hsv);
                RadialGradient rg = new RadialGradient(centerX,
                        centerY, radius + glowWidth,
                        createGradientColors(hsv),
                        new float[] { 0.0f, 1.0f },
                        Shader.TileMode.REPEAT);
                paint.setShader(rg);
            }
        });
        startAnimations();
    }

    /**
     * HSVToColor takes alpha first, so both stops share the hue: 60 alpha at the centre rising to
     * 200 at the rim.
     */
    public int[] createGradientColors(float[] hsv){
        return new int[]{
                 Color.HSVToColor(60,hsv),
                 Color.HSVToColor(200,hsv),
        };
    }

    public void startAnimations()
    {
        // 放大
        ValueAnimator scaleAnim = ValueAnimator.ofInt(radius,radius+glowWidth);
        scaleAnim.setDuration(400);
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                radius=value;
                // invalidate only works on the UI thread; postInvalidate queues the redraw from
                // any other thread.
                if(Looper.myLooper() == Looper.getMainLooper())
                    invalidate();
                else
                    postInvalidate();
            }
        });

        scaleAnim.setTarget(this);
        scaleAnim.start();

        // Runs alongside the scale animation with the same duration and interpolator. setAlpha
        // scales the shader's own alphas, so the ripple fades out while it grows.
        ValueAnimator alphaAnim = ValueAnimator.ofInt(255,0);
        alphaAnim.setDuration(400);
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                paint.setAlpha(value);
                if(Looper.myLooper() == Looper.getMainLooper())
                    invalidate();
                else
                    postInvalidate();
            }
        });

        alphaAnim.setTarget(this);
        alphaAnim.start();
    }

}
