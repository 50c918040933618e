/*
 * Draws a text clip with fixed pink colors, a text icon and a one-line label. The label is
 * refreshed from the AnimTextSticker's text on every draw, so text edits show without another
 * setPart call. Other part types never get a label, and only the icon is drawn for them.
 */
package mobi.alriro.videotracks.clips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.R;
import mobi.alriro.videotracks.VideoTracksConfig;

public class TextTrackView extends ClipTrackItem {
  private Drawable icon;
  private int iconWidth;
  private int iconHeight;
  private Paint labelPaint;
  private String label;

  protected Context context5 = VideoTracksConfig.context;

  private RectF clipRect;
  private Rect iconBounds;

  public TextTrackView() {
    super();
    fillPaint.setColor(Color.parseColor("#FFA8A8"));
    gripPaint.setColor(Color.parseColor("#FFA8A8"));
    midLinePaint.setColor(Color.parseColor("#CCFFA8A8"));

    labelPaint = new Paint();
    labelPaint.setTypeface(VideoTracksConfig.primaryTypeface);
    labelPaint.setColor(Color.parseColor("#4A4A4A"));
    labelPaint.setTextSize(DisplayUtil.dip2px(context5, 12));
    clipRect = new RectF();
    iconBounds = new Rect();
    // The icon is created here and never replaced, so setAlpha and draw use it without null
    // checks.
    icon = context5.getResources().getDrawable(R.mipmap.img_text_edittop);

    iconWidth = DisplayUtil.dip2px(context5, 10);
    iconHeight = DisplayUtil.dip2px(context5, 12);
  }

  @Override
  public void setPart(TimedItem part) {
    super.setPart(part);

  }

  @Override public void setAlpha(int alpha) {
    super.setAlpha(alpha);
    labelPaint.setAlpha(alpha);
    icon.setAlpha(alpha);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (disabled)
      return;

    if (part instanceof AnimTextSticker) {
      // Concatenating "" turns the CharSequence into a String; by Java string conversion, a null
      // value becomes the text "null".
      label = ((AnimTextSticker) part).getCharSequence() + "";
      // Removing CR and LF keeps a multi-line text on one line in the track.
      label = label.replaceAll("[\r\n]", "");
    }

    int check = canvas.save();
    clipRect.set(bounds.left, bounds.top, bounds.right - DisplayUtil.dip2px(context5, 3), bounds.bottom);
    canvas.clipRect(clipRect);

    float offsetX=0;
    if(highlighted){
      offsetX=touchOffset;
    }
    float iconOrigX = bounds.left + DisplayUtil.dip2px(context5, 8)+offsetX;
    float iconOrigY = bounds.top + (bounds.height() - iconHeight) / 2;
    iconBounds.set((int) iconOrigX, (int) iconOrigY, (int) iconOrigX + iconWidth,
        (int) iconOrigY + iconHeight);
    icon.setBounds(iconBounds);
    icon.draw(canvas);
    if (label != null) {
      Rect textBounds = new Rect();
      fillPaint.getTextBounds(label, 0, label.length(), textBounds);
      // textBounds.left and textBounds.top are subtracted so the visible glyphs start 22dp from
      // the left and sit vertically centred, 2dp lower.
      float textOrigX =
          bounds.left - textBounds.left + DisplayUtil.dip2px(context5, 22)+offsetX;
      float textOrigY =
          bounds.top + (bounds.height() - textBounds.height()) / 2 - textBounds.top + DisplayUtil.dip2px(context5, 2);
      canvas.drawText(label, textOrigX, textOrigY, labelPaint);
    }

    // Restoring drops the 3dp-inset clip so later drawing is not cut to this clip.
    canvas.restoreToCount(check);
  }

}
