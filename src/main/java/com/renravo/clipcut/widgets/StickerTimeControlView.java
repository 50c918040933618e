/*
 * Draws a highlighted time range across a bar and lets the user drag its start handle, its end
 * handle or the whole range. Callers supply totalTime, startTime, endTime and viewWidth through
 * the setters. onDraw maps each time to x as time / totalTime * viewWidth, and onTouchEvent maps
 * finger movement back to time the same way. Handle drags report each accepted step, while a
 * whole-range drag reports once on release through TimeChangeListener. The setters do not redraw,
 * and totalTime must be positive, since 0 makes the positions NaN or infinite.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class StickerTimeControlView extends View {
    private long totalTime;
    private int viewWidth;
    private int backgroundColor = Color.parseColor("#33000000");
    private int highlightColor = Color.parseColor("#ccffcd00");
    private long startTime;
    private long endTime;
    /**
     * barHeight, handleWidth and dragWidth are given in dp and converted to pixels once in
     * initView.
     */
    private int barHeight = 50;
    private int handleWidth = 12;
    private int dragWidth = 15;
    private Paint linePaint;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Bitmap dragBitmap;
    private RectF leftRect;
    private RectF rightRect;
    private RectF dragRect;
    private boolean dragging;
    /**
     * 1 means the start handle, 2 the end handle and 3 the middle grip. It is set on ACTION_DOWN
     * and kept until the next hit.
     */
    private int dragMode;
    private float lastTouchX;
    private TimeChangeListener listener;

    public StickerTimeControlView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        handleWidth = DisplayUtil.dip2px(getContext(), handleWidth);
        barHeight = DisplayUtil.dip2px(getContext(), barHeight);
        dragWidth = DisplayUtil.dip2px(getContext(), dragWidth);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(highlightColor);
        linePaint.setStrokeWidth(barHeight);

        leftRect = new RectF();
        rightRect = new RectF();
        dragRect = new RectF();

        leftBitmap = AssetBitmapLoader.loadBitmap(getResources(), R.mipmap.img_sticker_left);
        rightBitmap = AssetBitmapLoader.loadBitmap(getResources(), R.mipmap.img_sticker_right);
        dragBitmap = AssetBitmapLoader.loadBitmap(getResources(), R.mipmap.img_sticker_drag);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        // With totalTime 10000, startTime 2000, endTime 6000 and viewWidth 1000, the range spans x
        // 200 to 600 and the grip is centred at 400.
        float left = (float) (startTime / (double) totalTime) * viewWidth;
        float right = (float) (endTime / (double) totalTime) * viewWidth;
        float half = (float) (barHeight / 2.0f);
        float mid = (left + right) / 2;
        // Both handles sit inside the range: the left one starts at its left edge and the right
        // one ends at its right edge.
        leftRect.set(left, 0, left + handleWidth, barHeight);
        rightRect.set(right - handleWidth, 0, right, barHeight);
        dragRect.set(mid - dragWidth / 2.0f, 0, mid + dragWidth / 2.0f, barHeight);

        // The line's stroke width is barHeight, so a line drawn at half height fills a band from
        // the top to the bottom of the bar.
        canvas.drawLine(left, half, right, half, linePaint);
        Rect rect = new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight());
        canvas.drawBitmap(leftBitmap, rect, leftRect, null);
        rect = new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight());
        canvas.drawBitmap(rightBitmap, rect, rightRect, null);
        rect = new Rect(0, 0, dragBitmap.getWidth(), dragBitmap.getHeight());
        canvas.drawBitmap(dragBitmap, rect, dragRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events other than down, move and up return false.
        dragging = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each hit area is widened by 3 dp on both sides, so the thin handles are easier to
            // grab.
            int dispW = DisplayUtil.dip2px(getContext(), 3);
            RectF leftClickRect = new RectF(leftRect);
            leftClickRect.left -= dispW;
            leftClickRect.right += dispW;
            RectF rightClickRect = new RectF(rightRect);
            rightClickRect.left -= dispW;
            rightClickRect.right += dispW;
            RectF dragClickRect = new RectF(dragRect);
            dragClickRect.left -= dispW;
            dragClickRect.right += dispW;
            // The end handle is tested first, so where the handles overlap on a short range, a
            // touch grabs the end.
            if (rightClickRect.contains(event.getX(), event.getY())) {
                dragging = true;
                lastTouchX = event.getX();
                dragMode = 2;
            } else if (leftClickRect.contains(event.getX(), event.getY())) {
                dragging = true;
                lastTouchX = event.getX();
                dragMode = 1;
            } else if (dragClickRect.contains(event.getX(), event.getY())) {
                dragging = true;
                lastTouchX = event.getX();
                dragMode = 3;
            } else {
                // Returning false on a missed down means the view receives no further events for
                // that gesture.
                dragging = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            dragging = true;
            // A 50 px move with viewWidth 1000 and totalTime 10000 gives 500 ms.
            double timeDist = (event.getX() - lastTouchX) / viewWidth * totalTime;
            if (dragMode == 1) {
                // A step that would put the start below 0, or at or past the end, is dropped.
                // lastTouchX then stays put, so the finger's travel keeps counting from the last
                // accepted point. The += assignment truncates the double sum to a long.
                if (0 <= startTime + timeDist && startTime + timeDist < endTime) {
                    startTime += timeDist;
                    lastTouchX = event.getX();
                    if (listener != null) {
                        listener.onStartTimeChanged(startTime);
                    }
                }
            } else if (dragMode == 2) {
                // Keeps the end above the start and at most totalTime, rejecting steps by the same
                // rule as the start handle.
                if (totalTime >= endTime + timeDist && endTime + timeDist > startTime) {
                    endTime += timeDist;
                    lastTouchX = event.getX();
                    if (listener != null) {
                        listener.onEndTimeChanged(endTime);
                    }
                }
            } else if (dragMode == 3) {
                // A whole-range drag is kept within 0 and totalTime, and it reports only once, on
                // ACTION_UP.
                if (startTime + timeDist < 0) {
                    timeDist = -startTime;
                }
                if (endTime + timeDist > totalTime) {
                    timeDist = totalTime - endTime;
                }
                startTime += timeDist;
                endTime += timeDist;
                lastTouchX = event.getX();
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dragMode == 3) {
                if (listener != null) {
                    listener.onTimeRangeChanged(startTime, endTime);
                }
            }
            dragging = false;
        }
        return dragging;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setListener(TimeChangeListener listener) {
        this.listener = listener;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public StickerTimeControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public interface TimeChangeListener {
        void onStartTimeChanged(long time);

        void onEndTimeChanged(long time);

        void onTimeRangeChanged(long start, long end);
    }
}
