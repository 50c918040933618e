/*
 * Draws a translucent selection band over the thumbnail row, with its own left and right handle
 * images shown only while highlighted. The base grip, mid-line, border and handle paints are made
 * fully transparent, and draw does not call the base draw, so only this class's band, line and
 * handle images show. Time edits apply only to AudioPart parts, clamped to keep minDuration. Alpha
 * changes are ignored, and the overlap test widens this view's own bounds by its padding.
 */
package mobi.alriro.videotracks.clips;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.R;
import mobi.alriro.videotracks.VideoTracksConfig;

public class SelectionTrackView extends ClipTrackItem{

  protected Paint selectionPaint;
  private Drawable leftHandle2;
  private Drawable rightHandle2;

  public SelectionTrackView() {
    super();
    // The height matches the thumbnail height, so the band covers the thumbnail row.
    this.trackHeight= VideoTracksConfig.getThumbHeight();
    selectionPaint=new Paint();
    selectionPaint.setStyle(Paint.Style.FILL);
    selectionPaint.setStrokeWidth(DisplayUtil.dip2px(context,1));
    selectionPaint.setColor(Color.parseColor("#B2FFCF9D"));

    // A leading "00" alpha makes these colors fully transparent, and 0 for border and handle is
    // transparent black.
    gripPaint.setColor(Color.parseColor("#0070c6ff"));
    midLinePaint.setColor(Color.parseColor("#00FFA8A8"));
    borderPaint.setColor(0);
    handlePaint.setColor(0);

    leftHandle2 = context.getResources().getDrawable(R.mipmap.img_effect_select_left);
    rightHandle2 = context.getResources().getDrawable(R.mipmap.img_effect_select_right);

  }

  @Override
  public void setPart(TimedItem part) {
    super.setPart(part);
  }

  @Override
  public void setStartTime(long u) {
    if (part instanceof AudioPart) {
      AudioPart audioPart = (AudioPart) part;
      // Example: end 3000, minDuration 500, requested start 2900 gives a start of 2500.
      long endTime = audioPart.getEndTime();
      if (endTime - u < minDuration) {
        u = endTime - minDuration;
      }
      audioPart.setStartTime(u);
    }
  }

  @Override
  public void setEndTime(long u) {
    if (part instanceof AudioPart) {
      Log.e("TAG"," changeEndTim="+u);
      AudioPart audioPart = (AudioPart) part;
      long startTime = audioPart.getStartTime();
      if (u - startTime < minDuration) {
        u = startTime + minDuration;
      }
      audioPart.setEndTime(u);
    }
  }


  @Override
  public void draw(Canvas canvas) {
    if (disabled) {
      // When disabled, only a horizontal line is drawn across the vertical centre; origX holds
      // that y value. endX is clamped so the line never runs backwards.
      float origX = bounds.top + bounds.height() / 2;
      float startX = bounds.left + paddingLeft;
      float endX = bounds.right - paddingRight;
      if (endX < startX) {
        endX = startX;
      }
      canvas.drawLine(startX, origX, endX, origX, midLinePaint);
    } else {
      float rStart = bounds.left + paddingLeft;
      float rEnd = bounds.right - paddingRight;
      // The band is kept at least minWidth wide and extended 2px on each side.
      if (rEnd - rStart < minWidth)
        rEnd = rStart + minWidth;
      bodyRect.set(rStart - 2, bounds.top, rEnd + 2, bounds.bottom);
      int borderWidth = DisplayUtil.dip2px(context, 2);
      canvas.drawRect(bodyRect,selectionPaint);
    }

    // Handle images are placed on the base leftHandle and rightHandle rectangles and are drawn
    // whether or not the view is disabled.
    if(highlighted) {
      leftHandle2.setBounds((int) leftHandle.left, (int) leftHandle.top, (int) leftHandle.right, (int) leftHandle.bottom);
      leftHandle2.draw(canvas);
      rightHandle2.setBounds((int) rightHandle.left, (int) rightHandle.top, (int) rightHandle.right, (int) rightHandle.bottom);
      rightHandle2.draw(canvas);
    }
    selectionPaint.setStrokeWidth(2);
  }

  @Override public boolean isOnLeftHandle(float x, float y) {
    // Hit testing uses the handle rectangle alone, with no extra touch margin.
    return leftHandle.contains(x, y);
  }
  @Override
  public void setHighlighted(boolean h) {
    // Only the flag is set; the base setHighlighted is not called.
    this.highlighted=h;
  }
  @Override public boolean isOnRightHandle(float x, float y) {
    return rightHandle.contains(x, y);
  }
  @Override public boolean overlaps(TrackItem other) {
    // Own span widened by padding; example: bounds 100 to 200 with padding 10 give 90 to 210, so
    // another item spanning 205 to 300 overlaps because its left edge lies inside.
    double _l1 = bounds.left - paddingLeft;
    double _r1 = bounds.right + paddingRight;
    double _l2 = other.getLeft();
    double _r2 = other.getRight();
    boolean overlaps = false;
    if (_l1 <= _l2 && _l2 <= _r1) overlaps = true;
    else if (_l1 <= _r2 && _r2 <= _r1) overlaps = true;
    else if (_l2 <= _l1 && _r1 <= _r2) overlaps = true;
    return overlaps;
  }

  /**
   * Alpha is ignored, so the band and handles keep their colors.
   */
  @Override public void setAlpha(int alpha) {
  }
}
