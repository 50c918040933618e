/*
 * Draws one effect clip on a timeline track, using an accent color picked at random from a fixed
 * palette for the fill, grip and mid line, plus an icon and a name label. setPart finds the label
 * by scanning the shared resource manager for the resource matching the part: by filter type for
 * filter parts, by exact class for touch-animation parts, and by frame path for frame parts. It
 * also picks the icon and its size for each kind. The time setters clamp the edited edge to keep
 * at least minDuration, and for touch-animation parts they rebuild the touch samples over the new
 * range. draw calls the base draw first, then clips to the clip and paints the icon and label.
 */
package mobi.alriro.videotracks.clips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Random;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.TouchAnimRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.R;
import mobi.alriro.videotracks.VideoTracksConfig;

public class EffectTrackView extends ClipTrackItem {
  private Drawable icon ;
  private String label;
  private int iconWidth;
  private int iconHeight;
  private Paint labelPaint;
  /**
   * Palette in "#RRGGBB" form; the constructor depends on this form when it derives the mid-line
   * color.
   */
  private static String[] COLORS = { "#70c6ff", "#fd62ff", "#ffe57d",
      "#ff93a2", "#4cfcd5" };
  /**
   * One Random is shared by every instance, so each new view gets an independent palette pick.
   */
  private static Random random = new Random();
  private int colorIndex;

  /**
   * Read when the field is initialized, so VideoTracksConfig.context must be set before any view
   * is built; the constructor already uses it for dip2px.
   */
  protected Context context3 = VideoTracksConfig.context;

  private Rect iconBounds;
  private RectF clipRect;

  public EffectTrackView() {
    colorIndex = random.nextInt(COLORS.length);
    int color = Color.parseColor(COLORS[colorIndex]);
    fillPaint.setColor(color);
    gripPaint.setColor(color);
    // Prefixing "CC" as alpha turns "#70c6ff" into "#CC70c6ff", the same hue at alpha 0xCC, about
    // 80 percent.
    midLinePaint.setColor(Color.parseColor(COLORS[colorIndex].replace("#", "#CC")));

    labelPaint = new Paint();
    labelPaint.setTypeface(VideoTracksConfig.primaryTypeface);
    labelPaint.setColor(Color.parseColor("#4A4A4A"));
    labelPaint.setTextSize(DisplayUtil.dip2px(context3, 12));

    iconBounds = new Rect();
    clipRect = new RectF();
  }

  @Override
  public void setPart(TimedItem part) {
    super.setPart(part);
    WBManager manager = VideoTracksConfig.resourceManager;
    // Parts of any other type leave label and icon as they were, so icon can stay null; draw
    // checks for that.
    if (part instanceof FilterPart) {
      FilterPart filterPart = (FilterPart) part;
      // Linear scan where the first match wins; if nothing matches, label keeps its previous
      // value, which may be null.
      for (int i = 0; i < manager.getCount(); i++) {
        if (manager.getRes(i) instanceof FilterRes) {
          FilterRes res = (FilterRes) manager.getRes(i);
          if (res.getGpuFilterType() == filterPart.getFilterType()) {
            label = res.getName();
            break;
          }
        }
      }
      // The icon is assigned whether or not a label was found.
      icon = context3.getResources().getDrawable(R.mipmap.img_effect_edittop);
      iconWidth = DisplayUtil.dip2px(context3, 8);
      iconHeight = DisplayUtil.dip2px(context3, 12);
    }else if(part instanceof AbsTouchAnimPart){
      for (int i = 0; i < manager.getCount(); i++) {
        WBRes res = manager.getRes(i);
        if (res instanceof TouchAnimRes) {
          TouchAnimRes res1 = (TouchAnimRes) manager.getRes(i);
          // Exact class equality, so a subclass of the resource's class does not match.
          if (part.getClass() == res1.getaClass()) {
            label = res.getName();
            break;
          }
        }
      }
      icon = context3.getResources().getDrawable(R.mipmap.img_effect_frame_edittop);
      iconWidth = DisplayUtil.dip2px(context3, 11);
      iconHeight = DisplayUtil.dip2px(context3, 13);
    }else if(part instanceof FramePart){
      for (int i = 0; i < manager.getCount(); i++) {
        WBRes res = manager.getRes(i);
        if (res instanceof FrameRes) {
          FramePart fp=(FramePart) part;
          FrameRes res1 = (FrameRes) manager.getRes(i);
          // Substring match: the first frame resource whose path contains the part's path supplies
          // the label; a part with a null path never matches.
          if (fp.getPath() != null && res1.getFramePath().contains(fp.getPath())) {
            label = res.getName();
            break;
          }
        }
      }
      icon = context3.getResources().getDrawable(R.mipmap.img_effect_frame_edittop);
      iconWidth = DisplayUtil.dip2px(context3, 11);
      iconHeight = DisplayUtil.dip2px(context3, 13);
    }
  }

  @Override
  public void setStartTime(long u) {
    if(part==null)return;
    long endTime = part.getEndTime();
    // Example: endTime 5000, minDuration 500, requested start 4800 gives u = 4500.
    if (endTime - u < minDuration) {
      u = endTime - minDuration;
    }

    if (part != null) {
      part.setStartTime(u);
    }
    if (part instanceof AbsTouchAnimPart) {
      AbsTouchAnimPart t = (AbsTouchAnimPart) part;
      // Clearing first drops the samples recorded for the old range before new ones are added.
      t.clearAnimTouchData();
      // re-sample the touch animation every 20 ms over the new range
      for (long i = u; i <= endTime; i += 20) {
        // Example: u 1000 and endTime 1100 produce touches at 1000, 1020, and so on up to 1100,
        // six samples, because the loop includes the end.
        t.touch(0.0f, 0.0f, i);
      }
    }
  }

  @Override
  public void setEndTime(long u) {
    if(part==null)return;
    long startTime = part.getStartTime();
    if (u - startTime < minDuration) {
      u = startTime + minDuration;
    }
    if (part != null) {
      part.setEndTime(u);
    }
    if (part instanceof AbsTouchAnimPart) {
      AbsTouchAnimPart t = (AbsTouchAnimPart) part;
      t.clearAnimTouchData();
      // Despite its name, this local holds the start time, so the samples run from the start to
      // the new end.
      long endTime = t.getStartTime();
      for (long i = endTime; i <= u; i += 20) {
        t.touch(0.0f, 0.0f, i);
      }
    }
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (disabled)
      return;

    int check = canvas.save();
    // The right edge is inset by 3dp, so the icon and label are cut off before the clip's end.
    clipRect.set(bounds.left, bounds.top, bounds.right - DisplayUtil.dip2px(context3, 3), bounds.bottom);
    canvas.clipRect(clipRect);
    float offsetX=0;
    if(highlighted){
      // touchOffset shifts the icon and label only while the clip is highlighted.
      offsetX=touchOffset;
    }
    float iconOrigX = bounds.left + DisplayUtil.dip2px(context3, 8)+offsetX;
    float iconOrigY = bounds.top + (bounds.height() - iconHeight) / 2;
    iconBounds.set((int) iconOrigX, (int) iconOrigY, (int) iconOrigX + iconWidth,
        (int) iconOrigY + iconHeight);
    if (icon != null) {
      icon.setBounds(iconBounds);
      icon.draw(canvas);
    }

    if (label != null) {
      Rect textBounds = new Rect();
      fillPaint.getTextBounds(label, 0, label.length(), textBounds);
      // Subtracting textBounds.left and textBounds.top places the visible glyph box, not the
      // baseline origin, 22dp from the left and vertically centred, then lowered by 2dp.
      float textOrigX =
          bounds.left - textBounds.left + DisplayUtil.dip2px(context3, 22)+offsetX;
      float textOrigY =
          bounds.top + (bounds.height() - textBounds.height()) / 2 - textBounds.top + DisplayUtil.dip2px(context3, 2);

      canvas.drawText(label, textOrigX, textOrigY, labelPaint);
    }

    // Restoring removes the clip so drawing done after this view is not cut to its bounds.
    canvas.restoreToCount(check);
  }

  @Override
  public void setAlpha(int alpha) {
    super.setAlpha(alpha);

    // The label paint and the icon follow the same alpha as the base paints.
    if (labelPaint != null) {
      labelPaint.setAlpha(alpha);
    }
    if(icon!=null)icon.setAlpha(alpha);
  }

}
