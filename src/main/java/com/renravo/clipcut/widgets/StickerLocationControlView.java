package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Strip under the sticker's time range that shows its location keyframes: a marker at each end of
 * the range, filled when the play position follows a keyframe (keyPos is that keyframe's index,
 * -1 for none).
 */
public class StickerLocationControlView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;
    private long endTime;
    private int keyPos = -1;

    public StickerLocationControlView(Context context) {
        super(context);
    }

    public StickerLocationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartTime(long startTime) {
        // The time setters do not redraw; the view shows them at the next setKeyPos or other
        // invalidation.
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setKeyPos(int keyPos) {
        this.keyPos = keyPos;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing for an empty or inverted range, including the initial 0 to 0.
        if (endTime <= startTime) {
            return;
        }
        // A height of 40 gives radius 10: the markers fill the height, and the 5-wide line ends at
        // their centres.
        float r = getHeight() / 4f;
        float cy = getHeight() / 2f;
        paint.setColor(Color.parseColor("#ccffcd00"));
        paint.setStrokeWidth(r / 2);
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        // Any keyframe index of 0 or more fills both end markers.
        paint.setStyle(keyPos >= 0 ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(r, cy, r, paint);
        canvas.drawCircle(getWidth() - r, cy, r, paint);
        // Puts the paint back in the style it starts each draw with.
        paint.setStyle(Paint.Style.FILL);
    }
}
