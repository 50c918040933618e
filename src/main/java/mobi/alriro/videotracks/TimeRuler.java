/*
 * Draws the time ruler above the video tracks: a row of tick labels, dots and short lines, plus
 * boxed labels for the current time and the total duration. Callers set a PositionMapper, call
 * updateTickStep when the zoom changes and setVisibleRange when scrolling, then call drawTicks and
 * drawCurrentTime on each frame. The chosen step index decides the label format and which coarser
 * levels are drawn on top.
 */
package mobi.alriro.videotracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * Time ruler that draws time markers along a horizontal axis.
 * <p>
 * Manages its own layout and labels, adapting to the current zoom level and visible time range.
 */
public class TimeRuler {

    /**
     * Maps time positions to pixel coordinates.
     */
    public interface PositionMapper {
        /**
         * Converts between an x position in pixels and a time in milliseconds.
         */
        long toTime(double x);
        double toPixel(double time);
    }

    protected Context context;
    protected Paint textPaint, linePaint, bgPaint, rectPaint;
    protected long duration;
    protected float rulerHeight, tickLength;
    protected SimpleDateFormat minutesFormat, hoursFormat;
    protected PositionMapper positionMapper;
    private long tickStep = 10 * 1000;
    /**
     * Candidate spacings in milliseconds, from 1 second to 1 hour; tickLevel holds the index of
     * the chosen one.
     */
    private long[] tickSteps = new long[]{1000, 5 * 1000, 10 * 1000, 30 * 1000, 60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000};
    private long visibleStart;
    private long visibleEnd;
    private int tickLevel;
    private float strokeWidth;
    private SimpleDateFormat secondsFormat;

    public TimeRuler() {
        context = VideoTracksConfig.context;
        rulerHeight = DisplayUtil.dip2px(context, 24);
        tickLength = DisplayUtil.dip2px(context, 5);
        strokeWidth = DisplayUtil.dip2px(context, 2);
        DisplayUtil.dip2px(context, 1);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#7B7B7B"));
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setTextSize(DisplayUtil.dip2px(context, 12));
        linePaint.setTypeface(VideoTracksConfig.secondaryTypeface);

        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#272727"));
        rectPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#4E4E4E"));
        textPaint.setTextSize(DisplayUtil.dip2px(context, 11));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(VideoTracksConfig.secondaryTypeface);

        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#414141"));
        bgPaint.setStyle(Paint.Style.FILL);

        secondsFormat = new SimpleDateFormat("ss", Locale.US);
        // A whole-hour offset leaves the minute and second fields untouched, so these formats show
        // the time as an elapsed duration. The hour format uses GMT so that H counts elapsed
        // hours.
        secondsFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        minutesFormat = new SimpleDateFormat("mm:ss", Locale.US);
        minutesFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        hoursFormat = new SimpleDateFormat("H:mm:ss", Locale.US);
        hoursFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

    }


    /**
     * Picks the smallest step that leaves about 20 dp or more between ticks. If 20 dp is 60 pixels
     * and the scale is 20 pixels per second, the ideal step is 3000 ms, so the 5000 ms step at
     * level 1 is used. When the ideal step is over an hour, the previous step and level stay.
     */
    public void updateTickStep(float pixelsPerSecond, float reserve, long duration) {
        this.duration = duration;
        float pixelsPerTick = DisplayUtil.dip2px(context, 20);
        long idealStepMillis = Math.round(pixelsPerTick / pixelsPerSecond) * 1000;

        for (int i = 0; i < tickSteps.length; i++) {
            if (idealStepMillis <= tickSteps[i]) {
                tickStep = tickSteps[i];
                tickLevel = i;
                break;
            }
        }
    }

    public void setAlpha(int alpha) {
        linePaint.setAlpha(alpha);
        rectPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        bgPaint.setAlpha(alpha);
    }

    public void setVisibleRange(float startX, float endX) {
        if (positionMapper != null) {
            // Widening the range by one step on each side keeps drawing the labels that straddle
            // the screen edges.
            visibleStart = positionMapper.toTime(startX) - tickStep;
            visibleEnd = positionMapper.toTime(endX) + tickStep;
        }
    }

    public void drawTicks(Canvas canvas) {
        if (positionMapper == null) return;
        // The number of whole steps in the duration; at 4 or fewer, every tick gets a label.
        int magnificationLevel = (int) (duration / tickStep);

        if (magnificationLevel <= 4) {
            for (long millis = 0; millis < duration; millis += tickStep) {
                if (visibleStart > millis || millis > visibleEnd) continue;
                double x = positionMapper.toPixel(millis);
                if (millis == 0) {
                    drawTickLabel(canvas, "0s", x);
                    continue;
                }

                // Levels 8 and up use hours, levels 4 to 7 use minutes and seconds, and finer
                // levels show only the seconds field, so 65000 ms reads 05s.
                if (tickLevel >= 8) {
                    drawTickLabel(canvas, hoursFormat.format(millis), x);
                } else if (tickLevel >= 4) {
                    drawTickLabel(canvas, minutesFormat.format(millis), x);
                } else {
                    drawTickLabel(canvas, secondsFormat.format(millis) + "s", x);
                }

            }
        } else {
            for (long millis = 0; millis < duration; millis += tickStep) {
                if (visibleStart > millis || millis > visibleEnd) continue;
                double x = positionMapper.toPixel(millis);

                // With many ticks, only the one-hour and 30-minute levels get labels at the base
                // step; finer levels get a dot on the ruler's center line.
                if (tickLevel == 8) {
                    if (millis == 0) {
                        drawTickLabel(canvas, "0s", x);
                    } else {
                        drawTickLabel(canvas, hoursFormat.format(millis), x);
                    }
                } else if (tickLevel == 7) {
                    if (millis != 0) drawTickLabel(canvas, minutesFormat.format(millis), x);
                } else {
                    float ycenter = (float) rulerHeight / 2;
                    canvas.drawPoint((float) x, ycenter, linePaint);
                }
            }

            if (tickLevel >= 8) return;
            float lineHeight = tickLength;
            float startY = (rulerHeight - lineHeight) / 2;
            float endY = startY + lineHeight;
            boolean needDraw = true;
            // Each coarser level is then drawn over the base ticks in order of increasing step,
            // and each label's filled box hides whatever a finer level drew at the same time.
            for (int i = tickLevel + 1; i < tickSteps.length; i++) {
                long tStep = tickSteps[i];
                for (long millis = 0; millis < duration; millis += tStep) {
                    if (visibleStart > millis || millis > visibleEnd) continue;
                    double x = positionMapper.toPixel(millis);
                    if (millis == 0) {
                        drawTickLabel(canvas, "0s", x);
                        continue;
                    }
                    if (i >= 8) {
                        drawTickLabel(canvas, hoursFormat.format(millis), x);
                    } else if (i >= 4) {
                        drawTickLabel(canvas, minutesFormat.format(millis), x);
                    } else if (i == 2) {
                        needDraw = false;
                        drawTickLabel(canvas, secondsFormat.format(millis) + "s", x);
                    } else {
                        if (!needDraw) continue;
                        canvas.drawLine((float) x, startY, (float) x, endY, linePaint);
                    }

                }

            }
        }
    }

    public void drawCurrentTime(Canvas canvas, long currentTime) {
        // Durations under an hour use mm:ss and longer ones use H:mm:ss, for both the current time
        // and the total.
        SimpleDateFormat format = duration < 60 * 60 * 1000 ? minutesFormat : hoursFormat;
        String timeText = format.format(currentTime);
        // The colors are set on each call because both labels share the same paints.
        bgPaint.setColor(Color.parseColor("#EBEBEB"));
        textPaint.setColor(Color.parseColor("#4e4e4e"));
        drawLabelBox(canvas, timeText, canvas.getWidth() / 2.0f);

        timeText = format.format(duration);
        bgPaint.setColor(Color.parseColor("#414141"));
        textPaint.setColor(Color.parseColor("#DBDBDB"));
        // The total duration sits 30 dp in from the right edge.
        drawLabelBox(canvas, timeText, canvas.getWidth() - DisplayUtil.dip2px(context, 30f));

    }

    /**
     * A box in the ruler background color is filled behind the text, sized to the text bounds, so
     * dots and lines under the label do not show through.
     */
    private void drawTickLabel(Canvas canvas, String time, double x) {
        Rect r = new Rect();
        linePaint.getTextBounds(time, 0, time.length(), r);

        float top = (rulerHeight - r.height()) / 2;
        float left = (float) (x - r.width() / 2f);
        float w = r.width();
        float h = r.height();
        canvas.drawRect(new RectF(left, top, w + left, h + top), rectPaint);


        // r.top is the negative distance from the baseline to the top of the text, so subtracting
        // it centers the text vertically. With a 72 px ruler and bounds of height 25 with top -25,
        // the box starts at 23.5 and the baseline sits at 48.5.
        float textY = (rulerHeight - r.height()) / 2 - r.top;
        canvas.drawText(time, (float) (x - r.width() / 2f), textY, linePaint);
    }

    public void drawLabelBox(Canvas canvas, String time, float centerX) {
        // The wider box fits the longer H:mm:ss text used for durations of an hour or more.
        float boxWidth = duration < 3600 * 1000 ? DisplayUtil.dip2px(context, 44) : DisplayUtil.dip2px(context, 60);
        float boxHeight = DisplayUtil.dip2px(context, 14);
        float left = centerX - boxWidth / 2;
        float top = (rulerHeight - boxHeight) / 2;
        // The radius is far larger than half the box height, so the ends come out fully round.
        float radius = DisplayUtil.dip2px(context, 84);
        canvas.drawRoundRect(new RectF(left, top, boxWidth + left, boxHeight + top), radius, radius, bgPaint);
        Rect r = new Rect();
        textPaint.getTextBounds(time, 0, time.length(), r);

        float textY = (rulerHeight - r.height()) / 2 - r.top;

        canvas.drawText(time, centerX - r.width() / 2f - r.left, textY, textPaint);

    }

    public float getRulerHeight() {
        return rulerHeight;
    }

    public void setPositionMapper(PositionMapper mapper) {
        this.positionMapper = mapper;
    }
}
