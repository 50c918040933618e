/*
 * Paints a percentage bar whose geometry comes entirely from the size saved in onMeasure, so
 * onDraw depends on a measure pass having run first. Callers push a value through setmProgress,
 * which stores it and invalidates the view so the next onDraw widens the fill and rewrites the
 * label. Each layer is drawn with the float-coordinate drawRoundRect on Lollipop and later, and
 * with a RectF on older releases, giving the same shape either way.
 */
package com.mivimex.giphy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.mivimex.giphy.R;

import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * Rounded progress bar drawn in three layers (outer background, inset track, filled part) with the
 * percentage centred on top. The one-argument constructor delegates to the two-argument one, which
 * sets up the paints.
 */
public class CustomProgress extends View {

    /**
     * Width in pixels from the last onMeasure; it stays zero until the view is measured, and then
     * every layer is drawn empty.
     */
    private int mWidth;

    private int mHeight;

    /**
     * Stored as given, without clamping, and used both for the fill width and for the label text.
     */
    private int mProgress;

    /**
     * Outermost layer; it takes the same colour resource as the fill, so only the track colour
     * stands apart.
     */
    private Paint mBack;

    private Paint mCurrentProgress;

    /**
     * Track colour, drawn 1 dp inside the background so the background shows as a thin rim around
     * it.
     */
    private Paint mMaxProgress;

    private Paint mPaintText;

    /**
     * Rebuilt on every onDraw from the measured size and used only to find the centre of the
     * label.
     */
    private Rect rect;

    public CustomProgress(Context context) {
        this(context, null);

    }

    public int getmProgress() {
        return mProgress;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Outer layer covers the whole measured area with a 2 dp corner radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0, 0, mWidth, mHeight, DisplayUtil.dip2px(getContext(), 2),
                    DisplayUtil.dip2px(getContext(), 2), mBack);
        } else {
            canvas.drawRoundRect(new RectF(0, 0, mWidth, mHeight), DisplayUtil.dip2px(getContext(), 2),
                    DisplayUtil.dip2px(getContext(), 2), mBack);
        }

        // Track inset by 1 dp on each side, leaving a 1 dp rim of the background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(DisplayUtil.dip2px(getContext(), 1), DisplayUtil.dip2px(getContext(), 1),
                    mWidth - DisplayUtil.dip2px(getContext(), 1), mHeight - DisplayUtil.dip2px(getContext(), 1),
                    DisplayUtil.dip2px(getContext(), 2), DisplayUtil.dip2px(getContext(), 2), mMaxProgress);
        } else {
            canvas.drawRoundRect(new RectF(DisplayUtil.dip2px(getContext(), 1), DisplayUtil.dip2px(getContext(), 1),
                    mWidth - DisplayUtil.dip2px(getContext(), 1), mHeight - DisplayUtil.dip2px(getContext(), 1)),
                    DisplayUtil.dip2px(getContext(), 2), DisplayUtil.dip2px(getContext(), 2), mMaxProgress);
        }

        // Fill starts at the left edge, not inside the inset, and ends at mWidth * mProgress / 100
        // in integer maths; e.g. width 300 and progress 45 give 135. Multiplying before dividing
        // keeps small shares: width 50 and progress 3 give 1, where 3 / 100 first would give 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0, 0,
                    mWidth * mProgress / 100 + 0, mHeight,
                    DisplayUtil.dip2px(getContext(), 2),
                    DisplayUtil.dip2px(getContext(), 2),
                    mCurrentProgress);
        } else {
            canvas.drawRoundRect(new RectF(0, 0,
                    mWidth * mProgress / 100 + 0, mHeight), DisplayUtil.dip2px(getContext(), 2),
                    DisplayUtil.dip2px(getContext(), 2),
                    mCurrentProgress);
        }

        // Font top is negative and bottom positive relative to the baseline, so centerY minus half
        // of each centres the glyph box vertically; e.g. centre 20, top -11 and bottom 3 give a
        // baseline of 24.
        Paint.FontMetrics fontMetrics = mPaintText.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        rect = new Rect(0, 0, mWidth, mHeight);
        int baseLineY = (int) (rect.centerY() - top / 2 - bottom / 2);
        // The CENTER alignment set in the constructor makes centerX the middle of the label rather
        // than its left edge.
        canvas.drawText(mProgress + "%", rect.centerX(), baseLineY, mPaintText);


    }


    /**
     * getDefaultSize returns the spec size for EXACTLY and AT_MOST, and the suggested minimum only
     * for UNSPECIFIED.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        mWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        mHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    }

    public void setmProgress(int mProgress) {
        this.mProgress = mProgress;
        invalidate();
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBack = new Paint();
        mBack.setColor(getResources().getColor(R.color.current_progress));
        mBack.setAntiAlias(true);

        mCurrentProgress = new Paint();
        mCurrentProgress.setColor(getResources().getColor(R.color.current_progress));
        mCurrentProgress.setAntiAlias(true);

        mMaxProgress = new Paint();
        mMaxProgress.setColor(getResources().getColor(R.color.download_bg));
        mMaxProgress.setAntiAlias(true);

        mPaintText = new Paint();
        mPaintText.setColor(getResources().getColor(R.color.paint_text));
        mPaintText.setStrokeWidth((float) 5);
        mPaintText.setAntiAlias(true);// 设置画笔的锯齿效果
        // Text size is given in dp and converted to pixels so the label scales with screen
        // density.
        mPaintText.setTextSize(DisplayUtil.dip2px(getContext(), 12));
        mPaintText.setTextAlign(Paint.Align.CENTER);


    }


}
