/*
 * Paints a filled rounded rectangle through a blur mask filter, so its edges fade out like a
 * shadow. The rectangle is inset by the blur radius on every side, which keeps the blurred edge
 * inside the view bounds.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 描述：自定义带阴影的圆角矩形
 */
public class ShadowView extends View {
    //阴影模糊的半径
    private int blurRadius;
    //边角的半径
    private int cornerRadius;
    private Paint paint;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShadow();
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShadow();
    }

    private void initShadow(){
        blurRadius=DisplayUtil.dip2px(getContext(),3f);
        cornerRadius=DisplayUtil.dip2px(getContext(),2f);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(Color.parseColor("#01d4ce"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // BlurMaskFilter is not applied under hardware acceleration, so the view draws on a
            // software layer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: if blurRadius is 9 px, a 100 by 40 view gets a rectangle from 9 to 91 across
        // and from 9 to 31 down.
        canvas.drawRoundRect(new RectF(blurRadius, blurRadius,getWidth()-blurRadius, getHeight()-blurRadius), cornerRadius, cornerRadius, paint);
    }
}
