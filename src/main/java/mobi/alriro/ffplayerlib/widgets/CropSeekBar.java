/*
 * A trim bar draws a strip of frame bitmaps with two draggable handles that mark a start and an
 * end on a 0 to 1000 scale, a shade on one side of the selection that depends on the crop type,
 * and a play line. Touches move the handles and report progress to a CropListener on press, drag
 * and release. onDraw rebuilds every rectangle from the two progress values, so changing those
 * values and invalidating is all a redraw needs. The bar rectangle is sized on the first draw
 * after each size change.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.R;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class CropSeekBar extends View {
    /**
     * These are the values of touchThumb. The last-touched handle keeps its pressed bitmap after
     * release.
     */
    private static final int LEFT_THUMB = 1;
    private static final int RIGHT_THUMB = 2;

    private Paint bitmapPaint;
    /**
     * True only during a handle gesture; it hides the play line and is what onTouchEvent returns.
     */
    private boolean dragging;
    private int lineWidth;
    private int barColor;
    private int barHeight;
    private int touchThumb;
    private int thumbWidth;
    private int thumbHeight;
    private int touchPadding;
    /**
     * Play line position on 0..1000, measured across the selection in RETAIN or across the
     * unselected span in DELETE; the initial -1 puts it just left of the selection start.
     */
    private int playProgress = -1;
    private Paint barPaint;
    private Paint selectedPaint;
    private Paint unselectedPaint;
    private Paint clearPaint;
    private Paint shadowPaint;
    private Paint highlightPaint;
    /**
     * Null until the first draw and again after each size change; getBarHeight and getBarWidth
     * return 0 meanwhile.
     */
    private RectF barRect;
    private RectF selectedRect;
    private RectF leftHandleRect;
    private RectF rightHandleRect;
    private RectF leftTouchRect;
    private RectF rightTouchRect;
    private RectF dividerRect;
    private RectF leftMaskRect;
    private RectF rightMaskRect;
    private float lastTouchX;
    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    private Bitmap leftPressedBitmap;
    private Bitmap rightPressedBitmap;
    private CropListener listener;
    private List<Bitmap> bitmaps;

    private CropType cropType;
    /**
     * Created on the constructing thread, so the redraw posted by setBitmapList runs on that
     * thread.
     */
    private Handler handler;

    /**
     * Touch handling keeps startProgress strictly below endProgress, both within 0..1000.
     */
    private int startProgress;
    private int endProgress;

    public CropSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        cropType = CropType.RETAIN;
        handler = new Handler();
        startProgress = 0;
        endProgress = 1000;
        barColor = Color.parseColor("#dde2e7");
        // The left handle starts as the touched one, so it is drawn with its pressed bitmap before
        // any touch.
        touchThumb = LEFT_THUMB;
        barHeight = DisplayUtil.dip2px(context, 36.0f);
        thumbWidth = DisplayUtil.dip2px(context, 12.0f);
        thumbHeight = DisplayUtil.dip2px(context, 46.0f);
        lineWidth = DisplayUtil.dip2px(context, 1.0f);
        touchPadding = DisplayUtil.dip2px(context, 10.0f);

        barPaint = new Paint();
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.parseColor("#dd9b9b9b"));

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(Color.parseColor("#ffcd00"));

        clearPaint.setAntiAlias(true);
        // The transparent paint over the selection leaves its frames visible and the grey paint
        // shades the rest; setCropType swaps the two.
        selectedPaint = clearPaint;
        unselectedPaint = shadowPaint;

        selectedRect = new RectF();
        leftHandleRect = new RectF();
        rightHandleRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();
        dividerRect = new RectF();
        leftMaskRect = new RectF();
        rightMaskRect = new RectF();

        leftHandleBitmap = AssetBitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_left);
        rightHandleBitmap = AssetBitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_right);
        leftPressedBitmap = AssetBitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_left_pressed);
        rightPressedBitmap = AssetBitmapLoader.loadBitmap(getResources(), R.mipmap.img_edit_cut_right_pressed);
    }

    public int getBarHeight() {
        if (barRect != null) {
            return (int) barRect.height();
        }
        return 0;
    }

    public int getBarWidth() {
        if (barRect != null) {
            return (int) barRect.width();
        }
        return 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sized on the first draw after each size change. Half a thumb is inset on each side so
        // handles at 0 and 1000 stay inside the view.
        if (barRect == null) {
            barRect = new RectF(thumbWidth / 2.0f, (getHeight() - barHeight) / 2.0f,
                    getWidth() - thumbWidth + thumbWidth / 2.0f, (getHeight() - barHeight) / 2.0f + barHeight);
        }

        selectedRect.set(barRect);
        // Right is set before left because left is moved afterwards; bar left 6, width 300, start
        // 200 and end 700 give 216 and 66. In the reverse order the start offset would be added to
        // the right edge too.
        selectedRect.right = selectedRect.left + barRect.width() * endProgress / 1000f;
        selectedRect.left = selectedRect.left + barRect.width() * startProgress / 1000f;

        //唯独半透明矩形
        leftMaskRect.set(0, selectedRect.top, selectedRect.left, selectedRect.bottom);
        rightMaskRect.set(selectedRect.right, selectedRect.top, barRect.right, selectedRect.bottom);

        //分割线矩形
        float lInset = 0;
        // With that selection (66 to 216), RETAIN and playProgress 500 centre the line at 141;
        // DELETE maps playProgress over the 150 unselected units instead.
        if (cropType == CropType.RETAIN) {
            /*
             *   保留类型分割线在选择区的范围
             * */
            lInset = selectedRect.left + selectedRect.width() * playProgress / 1000f - lineWidth / 2f;
        } else if (cropType == CropType.DELETE) {
            /*
             *   删除类型，分割线在选择区开头或者结尾
             * */
            lInset = (barRect.width() - selectedRect.width()) * playProgress / 1000f;
            // A position past the selection's start skips over it: 500 gives 75, which is past 66,
            // so 225, and the line is centred at 231 once barRect.left is added. 200 gives 30 and
            // stays at 36, inside the left mask.
            if (lInset > selectedRect.left) {
                lInset += selectedRect.width();
            }
            lInset = lInset - lineWidth / 2f + barRect.left;
        }
        dividerRect.set(lInset, selectedRect.top, lInset + lineWidth, selectedRect.bottom);

        //裁剪框内的滑块矩形
        float y = selectedRect.top + selectedRect.height() / 2;
        // Handles are centred on the selection edges and on the bar's middle; a 46dp thumb against
        // a 36dp bar overhangs by 5dp above and below.
        leftHandleRect.set(selectedRect.left - thumbWidth / 2f, y - thumbHeight / 2f,
                selectedRect.left + thumbWidth / 2f, y + thumbHeight / 2f);
        rightHandleRect.set(selectedRect.right - thumbWidth / 2f, y - thumbHeight / 2f,
                selectedRect.right + thumbWidth / 2f, y + thumbHeight / 2f);

        //加大滑块触摸区域
        leftTouchRect.set(leftHandleRect);
        leftTouchRect.left -= touchPadding;
        leftTouchRect.right += touchPadding;
        rightTouchRect.set(rightHandleRect);
        rightTouchRect.left -= touchPadding;
        rightTouchRect.right += touchPadding;

        //绘制背景
        canvas.drawRect(barRect, barPaint);

        // Frames tile in list order at equal integer widths, so width 300 with 7 frames gives 42
        // each and the tiles end 294 past the left edge. A null or recycled frame leaves its slot
        // empty but still takes a slot.
        if (bitmaps != null) {
            int i = 0;
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int frameW = (int) (barRect.width() / bitmaps.size());
                    RectF rectF = new RectF(barRect.left + i * frameW, barRect.top,
                            barRect.left + (i + 1) * frameW, barRect.bottom);
                    canvas.drawBitmap(bitmap, src, rectF, barPaint);
                }
                i++;
            }
        }

        //绘制被选择区域底色，用来高亮
        canvas.drawRect(selectedRect, selectedPaint);

        //绘制未被选择区域幕布
        canvas.drawRect(leftMaskRect, unselectedPaint);
        canvas.drawRect(rightMaskRect, unselectedPaint);

        //绘制分割线
        if (!dragging) {
            canvas.drawRect(dividerRect, highlightPaint);
        }

        //绘制滑块
        Bitmap leftHandle = touchThumb == LEFT_THUMB ? leftPressedBitmap : leftHandleBitmap;
        Bitmap rightHandle = touchThumb == RIGHT_THUMB ? rightPressedBitmap : rightHandleBitmap;

        Rect bitmapRect = new Rect(0, 0, leftHandle.getWidth(), leftHandle.getHeight());
        canvas.drawBitmap(leftHandle, bitmapRect, leftHandleRect, bitmapPaint);
        bitmapRect.set(0, 0, rightHandle.getWidth(), rightHandle.getHeight());
        canvas.drawBitmap(rightHandle, bitmapRect, rightHandleRect, bitmapPaint);
    }


    public int getTouchThumbID() {
        return touchThumb;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset on every event, so only a DOWN on a handle and each MOVE return true. After a
        // false DOWN the view receives no more events of that gesture, and UP always returns
        // false.
        dragging = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (leftTouchRect.contains(event.getX(), event.getY())) {
                dragging = true;
                lastTouchX = event.getX();
                // Maps x onto 0..1000 across barRect, so left 6, width 300 and x 156 give 500. A
                // press also jumps the start to that point if it is at least 0 and below
                // endProgress.
                int progress = Math.round((lastTouchX - barRect.left) * 1000 / barRect.width());
                if (progress >= 0 && progress < endProgress) {
                    startProgress = progress;
                    if (listener != null) {
                        listener.onStartPressed(startProgress);
                    }
                }
                touchThumb = LEFT_THUMB;
            } else if (rightTouchRect.contains(event.getX(), event.getY())) {
                dragging = true;
                lastTouchX = event.getX();
                int progress = Math.round((lastTouchX - barRect.left) * 1000 / barRect.width());
                // An out-of-range press keeps the old end value but still makes this the touched
                // handle.
                if (progress > startProgress && progress <= 1000) {
                    endProgress = progress;
                    if (listener != null) {
                        listener.onEndPressed(endProgress);
                    }
                }
                touchThumb = RIGHT_THUMB;
            } else {
                dragging = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            dragging = true;
            lastTouchX = event.getX();
            int progress = Math.round((lastTouchX - barRect.left) * 1000 / barRect.width());
            // Moves whichever handle was last selected; a position that would reach the other
            // handle or leave 0..1000 is ignored, so the handle stays at its last valid value.
            if (touchThumb == LEFT_THUMB) {
                if (progress >= 0 && progress < endProgress) {
                    startProgress = progress;
                    if (listener != null) {
                        listener.onStartDragging(startProgress);
                    }
                }
            } else if (touchThumb == RIGHT_THUMB) {
                if (progress > startProgress && progress <= 1000) {
                    endProgress = progress;
                    if (listener != null) {
                        listener.onEndDragging(endProgress);
                    }
                }
            }
            // Only MOVE requests a redraw; a press changes progress and touchThumb without
            // invalidating.
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            // Reports the current value of the last-selected handle, even if the gesture moved
            // nothing.
            if (touchThumb == LEFT_THUMB) {
                if (listener != null) {
                    listener.onStartReleased(startProgress);
                }
            } else if (touchThumb == RIGHT_THUMB) {
                if (listener != null) {
                    listener.onEndReleased(endProgress);
                }
            }
        }
        return dragging;
    }

    /**
     * RETAIN shades outside the selection and DELETE shades the selection itself, and onDraw
     * switches the play line to the matching mapping.
     */
    public void setCropType(CropType cropType) {
        switch (cropType) {
            case RETAIN:
                this.selectedPaint = clearPaint;
                this.unselectedPaint = shadowPaint;
                this.cropType = CropType.RETAIN;
                break;
            case DELETE:
                this.selectedPaint = shadowPaint;
                this.unselectedPaint = clearPaint;
                this.cropType = CropType.DELETE;
                break;
        }
        invalidate();

    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, not a copy, and draws it on each later frame; the redraw
     * goes through the handler.
     */
    public void setBitmapList(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });

    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
        invalidate();
    }

    public enum CropType {
        RETAIN, DELETE
    }

    /**
     * All values use the 0..1000 scale: Pressed fires on an accepted DOWN, Dragging on each
     * accepted MOVE, and Released on UP with the current value.
     */
    public interface CropListener {
        void onStartDragging(int progress);

        void onEndReleased(int progress);

        void onStartReleased(int progress);

        void onEndPressed(int progress);

        void onEndDragging(int progress);

        void onStartPressed(int progress);
    }
}
