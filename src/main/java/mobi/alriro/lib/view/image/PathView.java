/*
 * Draws, inside the largest square that fits the padded content area, either a stroked circular
 * arc or a filled accent disc topped by a smaller dark disc and an optional centred icon.
 * onMeasure stores half the content width and height, and onDraw uses them as the centre and
 * half-size of that square. The arcMode flag picks the branch. The paints, sizes and icon are set
 * up once in the constructor and reused on every draw.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import mobi.alriro.lib.sysutillib.R;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PathView extends AppCompatImageView {
    private float measuredCenterX;
    private float measuredCenterY;

    /**
     * Half the content width and height in pixels, set in onMeasure. Because onDraw first
     * translates by the left and top padding, (centerX, centerY) is also the centre of the content
     * area, and the smaller of the two is the radius of the drawn circle.
     */
    private float centerX;
    private float centerY;
    private Paint primaryPaint;
    private Paint shadowPaint;

    /**
     * Colour used both for the stroked arc and for the filled outer disc, through primaryPaint.
     */
    private int accentColor = Color.parseColor("#1DE9B6");

    /**
     * Angles are in degrees as Canvas.drawArc takes them: 0 points to the right and positive
     * values turn clockwise, so the default arc covers the first third of the circle from there.
     */
    private float startAngle = 0;
    private float sweepAngle = 120;

    /**
     * Both values start in dp and the constructor converts them to pixels, so after construction
     * they hold pixel sizes; inset keeps the stroke or disc edge off the view border.
     */
    private float strokeWidth = 3;
    private float inset = 3;

    private float iconAlpha;


    /**
     * Selects the onDraw branch; with the default false the disc and icon are drawn instead of the
     * arc.
     */
    private boolean arcMode = false;

    private Drawable iconDrawable;

    private boolean showIcon = false;

    private float rotation;

    public PathView(Context context) {
        this(context, null);
    }

    public PathView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Handler handler = new Handler();
        // Converts the dp defaults before the paint's stroke width and the shadow offset are
        // derived from them.
        strokeWidth = DisplayUtil.dip2px(getContext(), strokeWidth);
        inset = DisplayUtil.dip2px(getContext(), inset);
        // The accent ring of the disc is as wide as the arc's stroke.
        shadowOffset = strokeWidth;
        primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        primaryPaint.setColor(accentColor);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        primaryPaint.setStrokeWidth(strokeWidth);
        // The icon is loaded once here and only re-bounded and re-alpha'd in onDraw.
        iconDrawable = getResources().getDrawable(R.drawable.button_save_right);
        Path path = new Path();
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.parseColor("#3e3e3e"));
    }


    private float shadowOffset;

    @Override
    protected void onDraw(Canvas canvas) {
        // Shifts the origin to the content area so that centerX and centerY, measured without
        // padding, land in the middle of it.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (arcMode) {
            primaryPaint.setStyle(Paint.Style.STROKE);
            // Rotating about the centre turns the whole arc by rotation degrees without moving the
            // circle it lies on.
            canvas.rotate(rotation, centerX, centerY);
            // The oval is the square centred on the content area with side twice the smaller
            // half-size. For example, content 200x100 gives centerX 100 and centerY 50; centerX is
            // not less than centerY, so the rect is 50,0 to 150,100 before the inset shrinks it on
            // every side.
            canvas.drawArc(new RectF(
                    (centerX < centerY ? 0 : centerX - centerY) + inset,
                    (centerX < centerY ? centerY - centerX : 0) + inset,
                    (centerX < centerY ? centerX + centerX : centerX + centerY) - inset,
                    (centerX < centerY ? centerX + centerY : centerY + centerY) - inset
            ), startAngle, sweepAngle, false, primaryPaint);

        } else {
            // Adds anti-aliasing and bitmap filtering to every later draw on this canvas,
            // including the icon drawable.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            primaryPaint.setStyle(Paint.Style.FILL);
            canvas.drawOval(new RectF((centerX < centerY ? 0 : centerX - centerY) + inset,
                            (centerX < centerY ? centerY - centerX : 0) + inset,
                            (centerX < centerY ? centerX + centerX : centerX + centerY) - inset,
                            (centerX < centerY ? centerX + centerY : centerY + centerY) - inset),
                    primaryPaint);

            // Same square, shrunk by shadowOffset on each side, so the dark fill leaves a ring of
            // the accent disc visible around it.
            canvas.drawOval(new RectF(
                    (centerX < centerY ? 0 : centerX - centerY) + inset + shadowOffset,
                    (centerX < centerY ? centerY - centerX : 0) + inset + shadowOffset,
                    (centerX < centerY ? centerX + centerX : centerX + centerY) - inset - shadowOffset,
                    (centerX < centerY ? centerX + centerY : centerY + centerY) - inset - shadowOffset
            ), shadowPaint);

            if (showIcon) {
                // Drawable alpha is an int in 0–255; the fractional part of iconAlpha is dropped.
                iconDrawable.setAlpha((int) iconAlpha);
                // Bounds form a 26 by 18 dp box centred on the content centre.
                iconDrawable.setBounds(
                        (int) (centerX - DisplayUtil.dip2px(getContext(), 13)),
                        (int) (centerY - DisplayUtil.dip2px(getContext(), 9)),
                        (int) (centerX + DisplayUtil.dip2px(getContext(), 13)),
                        (int) (centerY + DisplayUtil.dip2px(getContext(), 9)));
                iconDrawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size and paddings are ints, so the division truncates before the float is stored: a
        // 201 px content width gives centerX 100.
        centerX = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft()) / 2;
        centerY = (MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()) / 2;

        measuredCenterX = centerX;
        measuredCenterY = centerY;
    }


}
