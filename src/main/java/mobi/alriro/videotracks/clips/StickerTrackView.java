/*
 * Draws a sticker clip in fixed lilac colors, with a thumbnail of the sticker's bitmap scaled to
 * fit the track. setPart keeps the part only when it is a TouchVideoSticker. draw reads that
 * sticker's current bitmap on every frame and draws nothing extra when the bitmap is missing or
 * recycled.
 */
package mobi.alriro.videotracks.clips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

public class StickerTrackView extends ClipTrackItem {
  protected Context context4 = VideoTracksConfig.context;

  private RectF clipRect;
  private float stickerSize;
  /**
   * Set only by setPart for a TouchVideoSticker; draw uses it without a null check, so such a part
   * must be set before an enabled draw.
   */
  private TouchVideoSticker sticker;
  private Paint bitmapPaint ;
  private RectF stickerRect;

  public StickerTrackView() {
    super();
    fillPaint.setColor(Color.parseColor("#E4B0E8"));
    gripPaint.setColor(Color.parseColor("#E4B0E8"));
    midLinePaint.setColor(Color.parseColor("#CCE4B0E8"));
    clipRect = new RectF();
    stickerRect=new RectF();
    // The thumbnail's target width is 21dp; its height follows the bitmap's aspect ratio.
    stickerSize = DisplayUtil.dip2px(context4, 21);
    bitmapPaint=new Paint();
  }

  @Override
  public void setPart(TimedItem part) {
    super.setPart(part);
    if (part instanceof TouchVideoSticker) {
      sticker = (TouchVideoSticker) part;
    }
  }

  @Override
  public void updateLayout() {
    super.updateLayout();
  }

  @Override public void setAlpha(int alpha) {
    super.setAlpha(alpha);
    bitmapPaint.setAlpha(alpha);
  }

  @Override public void draw(Canvas canvas) {
    super.draw(canvas);
    if (disabled)
      return;
    Bitmap stickerBmp=sticker.getStickerBmp();
    if(stickerBmp==null||stickerBmp.isRecycled())
      return;
    int check = canvas.save();

    float originWidth=stickerSize;
    // Example: a 200x100 bitmap at a 63px width gives a height of 31.5. A 100x300 bitmap gives
    // 189; if the track is 120px tall with a 6px margin, the height drops to 114 and the width to
    // 100*114/300 = 38.
    float stickerHeight=(float)stickerBmp.getHeight()/(float)stickerBmp.getWidth()*originWidth;
    // keep the thumbnail inside the track height, preserving its aspect ratio
    if(stickerHeight>trackHeight-DisplayUtil.dip2px(context4,2)){
      stickerHeight=trackHeight-DisplayUtil.dip2px(context4,2);
      originWidth=(float)stickerBmp.getWidth()*stickerHeight/(float)stickerBmp.getHeight();
    }

    // The right edge is inset by 5dp, so the thumbnail is cut off before the clip end.
    clipRect.set(bounds.left, bounds.top, bounds.right - DisplayUtil.dip2px(context4, 5), bounds.bottom);
    canvas.clipRect(clipRect);

    float offsetX=0;
    if(highlighted){
      offsetX=touchOffset;
    }
    float imgOrigX = bounds.left + DisplayUtil.dip2px(context4, 8)+offsetX;
    float imgOrigY = bounds.top + (bounds.height() - stickerHeight) / 2;
    // The origin is truncated to whole pixels, while the width and height stay fractional.
    stickerRect.set((int)imgOrigX,(int)imgOrigY,(int)imgOrigX+originWidth,(int)imgOrigY+stickerHeight);
    // The whole bitmap is the source, scaled into stickerRect.
    canvas.drawBitmap(stickerBmp,new Rect(0,0,stickerBmp.getWidth(),stickerBmp.getHeight()),stickerRect,bitmapPaint);
    canvas.restoreToCount(check);

  }


}
