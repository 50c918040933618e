/*
 * Draws one audio segment as a rounded bar between a left and a right thumb. Small notches mark
 * every musicWidth pixels, and the music name is cut to fit between the thumbs. Dragging a thumb
 * moves it within limits the parent sets through setmLeftPadding and setmRightPadding, always
 * keeping at least two thumb widths of bar. Each draw reports both thumb positions to the
 * OnDragTouchListener, which is how the parent recalculates those limits, and lifting the finger
 * calls onPlay so the parent can store the new range.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class MusicTimeControllerView extends View {
    private float width, height;
    /**
     * x limits for the thumbs, not View padding; a rightPadding of 0 means the measured width is
     * used.
     */
    private float leftPadding, rightPadding;
    private Path topTickPath = new Path(), bottomTickPath = new Path();
    private Paint fillPaint, highlightPaint, tickPaint, textPaint;
    private int fillColor = Color.parseColor("#ccffcd00");
    private int highlightColor = Color.parseColor("#FFE052");
    /**
     * Thumb edges on this view's x axis: the left thumb covers leftThumbX to leftThumbX +
     * thumbWidth, and the right thumb covers rightThumbX - thumbWidth to rightThumbX.
     */
    private float leftThumbX, rightThumbX;
    private float barHeight, centerY;
    private float cornerRadius;
    private OnDragTouchListener dragListener;
    /**
     * 0 means none, 1 body, 2 left thumb, 3 right thumb; only 2 and 3 move anything.
     */
    private int dragMode = 0;
    private String musicName = "Music";
    /**
     * Spacing of the tick notches; it starts equal to the initial bar width.
     */
    private float musicWidth;
    /**
     * Kept equal to rightThumbX - leftThumbX by every thumb setter and by drag moves.
     */
    private float barWidth;
    private float thumbWidth;
    private int textColor = Color.WHITE;
    private Typeface typeface;
    private float textSize;
    private Drawable leftDrawable, rightDrawable;
    private Drawable leftPressedDrawable, rightPressedDrawable;
    private AudioTrack addMusicPart;
    private String path;
    private boolean selected;
    private float rightCenterY;

    public MusicTimeControllerView(Context context) {
        this(context, null);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public MusicTimeControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicTimeControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Keeps onDraw enabled for this view.
        setWillNotDraw(false);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        highlightPaint.setColor(highlightColor);
        textPaint.setColor(textColor);
        tickPaint.setColor(Color.parseColor("#363636"));
        // The initial bar is a fifth of the screen width and starts at x 0; on a 1080-pixel screen
        // it is 216 wide.
        musicWidth = barWidth = DisplayUtil.getScreenWidth(context) / 5;
        barHeight = DisplayUtil.dip2px(context, 50);
        typeface = Typeface.DEFAULT;
        textSize = DisplayUtil.dip2px(context, 12);
        thumbWidth = DisplayUtil.dip2px(context, 12);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        cornerRadius = DisplayUtil.dip2px(context, 2);

        leftDrawable = getResources().getDrawable(R.mipmap.img_music_left);
        rightDrawable = getResources().getDrawable(R.mipmap.img_music_right);
        leftPressedDrawable = getResources().getDrawable(R.mipmap.img_music_left_pressed);
        rightPressedDrawable = getResources().getDrawable(R.mipmap.img_music_right_pressed);
        leftThumbX = 0;
        rightThumbX = barWidth + leftThumbX;
    }

    public AudioTrack getAddMusicPart() {
        return addMusicPart;
    }

    public void setAddMusicPart(AudioTrack addMusicPart) {
        this.addMusicPart = addMusicPart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBody(canvas);
        drawText(canvas);
        drawLeftThumb(canvas);
        drawRightThumb(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // width bounds the right thumb when rightPadding is 0, and it divides the thumb positions
        // reported to the listener.
        width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        // centerY and rightCenterY are both the vertical middle; the bar and thumbs are barHeight
        // tall around it.
        centerY = height / 2;
        rightCenterY = height / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Hit tests run on the body first, then the left thumb, then the right thumb. Only a
            // thumb press returns true; under Android's dispatch rules, returning false for the
            // body or empty space means this view gets no further events from that gesture.
            case MotionEvent.ACTION_DOWN:
                boolean handled = true;
                if (isTouchOnBody(event)) {
                    dragMode = 1;
                    if (dragListener != null) {
                        dragListener.onBodyDragStart();
                    }
                    handled = false;
                } else if (isTouchOnLeftThumb(event)) {
                    dragMode = 2;
                } else if (isTouchOnRightThumb(event)) {
                    dragMode = 3;
                } else {
                    dragMode = 0;
                    handled = false;
                }
                refresh();
                return handled;

            case MotionEvent.ACTION_UP:

                // Reaches this view only in a gesture whose down event it consumed, so onPlay
                // follows a thumb drag.
                if (dragListener != null)
                    dragListener.onPlay();
                refresh();
                return false;


            case MotionEvent.ACTION_MOVE:
                // The left thumb stays between leftPadding and a point two thumb widths before the
                // right thumb: with thumbWidth 36 and rightThumbX 500, a finger at 450 leaves it
                // at 428.
                if (dragMode == 2) {
                    if (event.getX() <= leftPadding) {
                        leftThumbX = leftPadding;
                    } else if (event.getX() >= rightThumbX - 2 * thumbWidth) {
                        leftThumbX = rightThumbX - 2 * thumbWidth;
                    } else {
                        leftThumbX = event.getX();
                    }
                } else if (dragMode == 3) {
                    // The right thumb stays at least two thumb widths past the left thumb and at
                    // most at rightPadding, or at width when rightPadding is 0: with width 1000
                    // and no limit, a finger at 1200 stops it at 1000.
                    if (event.getX() <= leftThumbX + 2 * thumbWidth) {
                        rightThumbX = leftThumbX + 2 * thumbWidth;
                    } else if (event.getX() >= (rightPadding == 0 ? width : rightPadding)) {
                        rightThumbX = rightPadding == 0 ? width : rightPadding;
                    } else {
                        rightThumbX = event.getX();
                    }
                }
                // Recomputed after each move so the ticks and text follow the thumbs.
                barWidth = rightThumbX - leftThumbX;
                refresh();
                return true;

            default:
                return false;
        }
    }

    private boolean isTouchOnBody(MotionEvent event) {
        // The body area excludes both thumbs and spans barHeight, centred vertically.
        return new RectF(leftThumbX + thumbWidth, height / 2 - barHeight / 2, rightThumbX - thumbWidth, height / 2 + barHeight / 2).contains(event.getX(), event.getY());
    }

    private boolean isTouchOnLeftThumb(MotionEvent event) {
        return new RectF(leftThumbX, centerY - barHeight / 2, leftThumbX + thumbWidth, rightCenterY + barHeight / 2).contains(event.getX(), event.getY());
    }

    private boolean isTouchOnRightThumb(MotionEvent event) {
        return new RectF(rightThumbX - thumbWidth, rightCenterY - barHeight / 2, rightThumbX, rightCenterY + barHeight / 2).contains(event.getX(), event.getY());
    }

    public boolean isTouchInside(MotionEvent event) {
        // Covers the whole bar including the thumbs; the strip uses this to choose a segment on
        // touch down.
        return new RectF(leftThumbX, centerY - barHeight / 2, rightThumbX, rightCenterY + barHeight / 2).contains(event.getX(), event.getY());
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        refresh();
    }

    public float getmLeftPadding() {
        return leftPadding;
    }

    /**
     * Applies from the next move; a left thumb already past the new limit is not moved.
     */
    public void setmLeftPadding(float leftPadding) {
        this.leftPadding = leftPadding;
        refresh();
    }

    public float getmRightPadding() {
        return rightPadding;
    }

    public void setmRightPadding(float rightPadding) {
        this.rightPadding = rightPadding;
        refresh();
    }

    public float getmWidth() {
        return width;
    }

    public float getmLeftThumbX() {
        return leftThumbX;
    }

    /**
     * Does not clamp to the padding limits or to the right thumb.
     */
    public void setmLeftThumbX(float leftThumbX) {
        this.leftThumbX = leftThumbX;
        barWidth = rightThumbX - leftThumbX;
        refresh();
    }

    public float getmRightThumbX() {
        return rightThumbX;
    }

    public void setmRightThumbX(float rightThumbX) {
        this.rightThumbX = rightThumbX;
        barWidth = rightThumbX - leftThumbX;
        refresh();
    }

    public float getmThumbWidth() {
        return thumbWidth;
    }

    private void drawBody(Canvas canvas) {
        // The bar spans the full thumb range, so the thumbs are drawn over its ends.
        RectF rectF = new RectF(leftThumbX, centerY - barHeight / 2, rightThumbX, rightCenterY + barHeight / 2);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
        drawTicks(canvas);
    }

    private void drawText(Canvas canvas) {
        Rect textRect = new Rect();
        textPaint.getTextBounds(musicName, 0, musicName.length(), textRect);
        // Text width minus the room between the thumbs, divided by the average character width
        // (integer division), gives how many trailing characters to drop. "Music" at 100 px over 5
        // characters is 20 per character; with barWidth 120 and thumbWidth 36 the room is 48, and
        // (100 - 48) / 20 = 2.6, floored to 2, so "Mus" is drawn. musicName must not be empty,
        // because the average divides by its length.
        float avr = ((barWidth - thumbWidth * 2));
        int beyondCharsLength = (int) Math.floor((textRect.width() - avr) / (textRect.width() / musicName.length()));
        if (beyondCharsLength <= 0) {
            beyondCharsLength = 0;
        } else {
            if (beyondCharsLength >= musicName.length()) {
                beyondCharsLength = musicName.length();
            }
        }
        // Centred between the thumbs through Align.CENTER, with the baseline half the text height
        // below the middle.
        canvas.drawText(musicName, 0, musicName.length() - beyondCharsLength, (rightThumbX - leftThumbX) / 2 + leftThumbX, height / 2 + textRect.height() / 2, textPaint);
    }

    private void drawLeftThumb(Canvas canvas) {
        if (!selected) {
            leftDrawable.setBounds((int) leftThumbX, (int) (centerY - barHeight / 2), (int) (leftThumbX + thumbWidth), (int) (centerY + barHeight / 2));
            leftDrawable.draw(canvas);
        } else {
            leftPressedDrawable.setBounds((int) leftThumbX, (int) (centerY - barHeight / 2), (int) (leftThumbX + thumbWidth), (int) (centerY + barHeight / 2));
            leftPressedDrawable.draw(canvas);
        }
        // Reported on every draw as a fraction of width; the strip ignores this value and reads
        // the thumbs directly.
        if (dragListener != null) {
            dragListener.onLeftHandleDrag(leftThumbX / width);
        }
    }

    private void drawRightThumb(Canvas canvas) {
        if (!selected) {
            rightDrawable.setBounds((int) (rightThumbX - thumbWidth), (int) (rightCenterY - barHeight / 2), (int) (rightThumbX), (int) (centerY + barHeight / 2));
            rightDrawable.draw(canvas);
        } else {
            rightPressedDrawable.setBounds((int) (rightThumbX - thumbWidth), (int) (rightCenterY - barHeight / 2), (int) (rightThumbX), (int) (centerY + barHeight / 2));
            rightPressedDrawable.draw(canvas);
        }

        if (dragListener != null) {
            dragListener.onRightHandleDrag(rightThumbX / width);
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private void drawTicks(Canvas canvas) {
        float ticksCount;
        // One notch per full musicWidth of bar, counted from the left thumb: barWidth 500 and
        // musicWidth 216 give 2 notches, at 216 and 432 pixels past leftThumbX.
        ticksCount = (float) Math.floor(barWidth / musicWidth);
        // Drawing goes to an offscreen layer covering the whole canvas, which restoreToCount
        // merges back.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        if (ticksCount != 0) {
            for (int i = 1; i <= ticksCount; i++) {
                topTickPath.reset();
                // Each notch is a triangle 4 dp wide at the bar edge with its tip 2 dp inside; the
                // bottom notch mirrors it.
                topTickPath.moveTo(i * musicWidth - DisplayUtil.dip2px(getContext(), 2) + leftThumbX, height / 2 - barHeight / 2);
                topTickPath.lineTo(i * musicWidth + leftThumbX, height / 2 - barHeight / 2 + DisplayUtil.dip2px(getContext(), 2));
                topTickPath.lineTo(i * musicWidth + DisplayUtil.dip2px(getContext(), 2) + leftThumbX, height / 2 - barHeight / 2);
                topTickPath.close();
                canvas.drawPath(topTickPath, tickPaint);

                bottomTickPath.reset();
                bottomTickPath.moveTo(i * musicWidth - DisplayUtil.dip2px(getContext(), 2) + leftThumbX, height / 2 + barHeight / 2);
                bottomTickPath.lineTo(i * musicWidth + leftThumbX, height / 2 + barHeight / 2 - DisplayUtil.dip2px(getContext(), 2));
                bottomTickPath.lineTo(i * musicWidth + DisplayUtil.dip2px(getContext(), 2) + leftThumbX, height / 2 + barHeight / 2);
                bottomTickPath.close();
                canvas.drawPath(bottomTickPath, tickPaint);

            }
        }
        canvas.restoreToCount(saveCount);
    }

    public void setMusicWidth(float width) {
        musicWidth = width;
        refresh();
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
        refresh();
    }

    public void setBarWidth(float width) {
        barWidth = width;
        // Keeps the left thumb in place and moves the right one, so barWidth stays their
        // difference.
        rightThumbX = barWidth + leftThumbX;
        refresh();
    }

    public void refresh() {
        // invalidate must run on the UI thread, and postInvalidate queues the redraw when called
        // from other threads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void setOnDragTouchListener(OnDragTouchListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface OnDragTouchListener {
        /**
         * Both drag callbacks receive the thumb x divided by the view width, and they run on every
         * draw, not only while dragging.
         */
        void onLeftHandleDrag(float leftPadding);

        void onRightHandleDrag(float rightPadding);

        void onPlay();

        void onBodyDragStart();
    }
}
