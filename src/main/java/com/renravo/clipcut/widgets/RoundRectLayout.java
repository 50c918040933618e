/*
 * Clips its background and children to a rounded rectangle whose rounded corners depend on
 * roundMode. draw saves the canvas, clips it to the cached path, draws, and then restores, so the
 * clip covers only this view's drawing. The path is rebuilt lazily inside draw, and only when
 * width, height or radius differ from the values cached at the last build. Mode 0 skips clipping
 * entirely.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renravo.clipcut.application.ClippingApplication;

import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 描述：按圆角裁剪内容的布局
 */
public class RoundRectLayout extends RelativeLayout {
    private Path path;
    //圆角半径
    private int cornerRadius;
    /**
     * 0 means no clip, 1 all corners, 2 the left corners, 3 the top corners, 4 the right corners
     * and 5 the bottom corners.
     */
    private int roundMode=1;
    //缓存上次生成路径时的尺寸和圆角
    private int cachedWidth;
    private int cachedHeight;
    private int cachedRadius;

    private void updatePath() {
        // The cached values start at 0, so a first draw with a non-zero size or radius always
        // builds the path.
        if ((getWidth() == cachedWidth) && (getHeight() == cachedHeight) && (cachedRadius == cornerRadius)) return;

        cachedWidth = getWidth();
        cachedHeight = getHeight();
        cachedRadius = cornerRadius;

        path.reset();

        // Each radii array lists x,y pairs for top-left, top-right, bottom-right and bottom-left;
        // mode 2 therefore rounds only the left side. Any other mode leaves the path empty after
        // the reset.
        switch (roundMode){
            case 1:
                path.addRoundRect(new RectF(0,0,cachedWidth,cachedHeight),cornerRadius,cornerRadius,Path.Direction.CW);
                break;
            case 2:
                path.addRoundRect(new RectF(0,0,cachedWidth,cachedHeight),new float[]{cornerRadius,cornerRadius,0,0,0,0,cornerRadius,cornerRadius},Path.Direction.CW);
                break;
            case 3:
                path.addRoundRect(new RectF(0,0,cachedWidth,cachedHeight),new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0,0,0},Path.Direction.CW);
                break;
            case 4:
                path.addRoundRect(new RectF(0,0,cachedWidth,cachedHeight),new float[]{0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0},Path.Direction.CW);
                break;
            case 5:
                path.addRoundRect(new RectF(0,0,cachedWidth,cachedHeight),new float[]{0,0,0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius},Path.Direction.CW);
                break;
        }
    }

    private void initLayout() {
        //背景
        this.setBackground(new ColorDrawable(Color.parseColor("#4A4A4A")));
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        setCornerRadius(DisplayUtil.dip2px(ClippingApplication.context,30));
    }

    public RoundRectLayout(Context context) {
        super(context);
        initLayout();
    }

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }


    @Override
    public void draw(Canvas canvas) {
        if(roundMode!=0){
            int checkpoint = canvas.save();
            updatePath();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restoreToCount(checkpoint);
        }else{
            super.draw(canvas);
        }
    }

    /**
     * Takes effect at the next draw, when updatePath sees that it differs from cachedRadius; this
     * setter does not call invalidate.
     */
    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }


    public void setRoundMode(int roundMode) {
        this.roundMode = roundMode;
    }
}
