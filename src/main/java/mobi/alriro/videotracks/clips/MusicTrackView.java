/*
 * Draws an audio clip on a timeline track with a fixed peach color, a music or recording icon, the
 * music name, and optionally a waveform held in a WaveTrackDrawer. Every geometry change (layout,
 * shifts, range, anchor, move) and every state change (alpha, highlight, frozen) is passed on to
 * the waveform when it exists, so it stays lined up with the clip. The waveform exists only after
 * createWave; until then wave is null and each forwarding step is skipped. Time edits take effect
 * only for AudioTrack parts, where the edited edge is clamped to keep minDuration and the range is
 * set with one setTimeRange call.
 */
package mobi.alriro.videotracks.clips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.R;
import mobi.alriro.videotracks.VideoTracksConfig;

@Deprecated
public class MusicTrackView extends ClipTrackItem {

  protected Context context2 = VideoTracksConfig.context;
  protected Paint paint;
  protected RectF clipRect;
  protected Drawable iconDrawable;
  protected Drawable recordingIcon;
  protected Rect iconBounds;
  protected int iconWidth;
  protected int iconHeight;

  protected String musicName;

  /**
   * Null until createWave; built with the current bounds.
   */
  private WaveTrackDrawer wave;
  private int recordingWidth;

  @Override
  public void updateLayout() {
    super.updateLayout();
    if (null != wave)
      wave.updateBounds(bounds);
  }

  public void layoutHandles() {
    if (null != wave)
      wave.layoutHandles();
  }

  public MusicTrackView() {
    super();

    fillPaint.setColor(Color.parseColor("#FFCF9D"));
    gripPaint.setColor(Color.parseColor("#FFCF9D"));
    midLinePaint.setColor(Color.parseColor("#CCFFCF9D"));

    paint = new Paint();
    paint.setTypeface(VideoTracksConfig.primaryTypeface);
    paint.setColor(Color.parseColor("#4A4A4A"));
    paint.setTextSize(DisplayUtil.dip2px(context2, 12));

    iconDrawable = context2.getResources().getDrawable(R.mipmap.img_music_edittop);
    recordingIcon=context2.getResources().getDrawable(R.mipmap.img_music_recording_icon);

    iconBounds = new Rect();
    clipRect = new RectF();

    iconWidth = DisplayUtil.dip2px(context2, 11);
    iconHeight = DisplayUtil.dip2px(context2, 12);

    // The recording icon is drawn narrower (8.4dp) than the music icon (11dp), with the same
    // height.
    recordingWidth=DisplayUtil.dip2px(context2, 8.4f);
  }

  @Override
  public void setPart(TimedItem part) {
    super.setPart(part);
    // A track takes its name from its inner audio part; if the track has none, musicName keeps its
    // previous value.
    if (part instanceof AudioTrack) {
      AudioTrack audioTrack = (AudioTrack) part;
      if (audioTrack.getAudioPart() != null) {
        musicName = audioTrack.getAudioPart().getMusicName();
      }
    }
    if (part instanceof AudioPart) {
      AudioPart audioPart = (AudioPart) part;
      musicName = audioPart.getMusicName();
    }
    // Only an existing wave receives the part here; a wave created later by createWave is not
    // given this part by this method.
    if (wave != null) {
      wave.setPart(part);
    }
  }

  @Override
  public void setStartTime(long u) {
    // Parts that are not an AudioTrack, including a bare AudioPart, are ignored by both time
    // setters.
    if (part instanceof AudioTrack) {
      AudioTrack audioTrack = (AudioTrack) part;
      long endTime = audioTrack.getEndTime();
      // Example: end 8000, minDuration 1000, requested start 7500 gives u = 7000, and the range
      // becomes 7000 to 8000.
      if (endTime - u < minDuration) {
        u = endTime - minDuration;
      }
      audioTrack.setTimeRange(u, audioTrack.getEndTime());
    }
  }

  @Override
  public void setEndTime(long u) {
    if (part instanceof AudioTrack) {
      AudioTrack audioTrack = (AudioTrack) part;
      long startTime = audioTrack.getStartTime();
      if (u - startTime < minDuration) {
        u = startTime + minDuration;
      }
      ((AudioTrack) part).setTimeRange(audioTrack.getStartTime(), u);
    }
  }

  /**
   * Replaces any existing waveform; the new one starts from the current bounds and has no part
   * until the next setPart.
   */
  public void createWave(long aid) {
    wave = new WaveTrackDrawer(aid, bounds);
  }

  @Override
  public synchronized void shiftRight(float newRight) {
    super.shiftRight(newRight);
    if (null != wave)
      wave.shiftRight(newRight);
  }

  @Override
  public synchronized void setRange(float newLeft, float newRight) {
    super.setRange(newLeft, newRight);
    if (null != wave)
      wave.setRange(newLeft, newRight);
  }

  @Override
  public synchronized void shiftUp(float y) {
    super.shiftUp(y);
    if (null != wave)
      wave.shiftUp(y);
  }

  @Override
  public void setAnchor(float anchor) {
    super.setAnchor(anchor);
    if (null != wave)
      wave.setAnchor(anchor);
  }

  /**
   * Only the waveform is drawn in this overlay step, and nothing when there is no wave.
   */
  @Override
  protected void drawOverlay(Canvas canvas) {
    if (null != wave)
      wave.draw(canvas);
  }

  @Override
  public synchronized void shiftLeft(float newLeft) {
    super.shiftLeft(newLeft);
    if (null != wave)
      wave.shiftLeft(newLeft);
  }

  @Override
  public void setAlpha(int alpha) {
    super.setAlpha(alpha);

    // The paint and both icons are created in the constructor, so they are non-null here.
    paint.setAlpha(alpha);
    iconDrawable.setAlpha(alpha);
    recordingIcon.setAlpha(alpha);
    if (null != wave)
      wave.setAlpha(alpha);
  }


  @Override
  public void setHighlighted(boolean h) {
    super.setHighlighted(h);
    if (wave != null)
      wave.setHighlighted(h);
  }


  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (disabled)
      return;

    int check = canvas.save();
    clipRect.set(bounds.left, bounds.top, bounds.right - DisplayUtil.dip2px(context2, 3), bounds.bottom);
    canvas.clipRect(clipRect);
    float offsetX=0;
    if(highlighted){
      offsetX=touchOffset;
    }
    float iconOrigX = bounds.left + DisplayUtil.dip2px(context2, 8)+offsetX;
    float iconOrigY = bounds.top + (bounds.height() - iconHeight) / 2;
    // Recorded audio gets the recording icon at its narrower width; all other parts get the music
    // icon.
    if(part instanceof RecorderAudioPart){
      iconBounds.set((int) iconOrigX, (int) iconOrigY, (int) iconOrigX + recordingWidth,
          (int) iconOrigY + iconHeight);
      recordingIcon.setBounds(iconBounds);
      recordingIcon.draw(canvas);
    }else {
      iconBounds.set((int) iconOrigX, (int) iconOrigY, (int) iconOrigX + iconWidth,
          (int) iconOrigY + iconHeight);
      iconDrawable.setBounds(iconBounds);
      iconDrawable.draw(canvas);
    }

    if (musicName != null) {
      Rect textBounds = new Rect();
      // Text is measured so the visible glyph box starts 22dp from the left, shifted by the touch
      // offset, and is centred vertically, then lowered by 2dp.
      fillPaint.getTextBounds(musicName, 0, musicName.length(), textBounds);
      float textOrigX =
          bounds.left - textBounds.left + DisplayUtil.dip2px(context2, 22)+offsetX;
      float textOrigY =
          bounds.top + (bounds.height() - textBounds.height()) / 2 - textBounds.top
              + DisplayUtil.dip2px(context2, 2);

      canvas.drawText(musicName, textOrigX, textOrigY, paint);
    }
    // Restoring removes the 3dp-inset clip before any later drawing.
    canvas.restoreToCount(check);

  }

  @Override
  public void setFrozen(boolean f) {
    super.setFrozen(f);
    if (wave == null)
      return;
    // dim the waveform while frozen
    if (frozen) {
      wave.setAlpha(55);
    } else {
      wave.setAlpha(255);
    }
  }
  @Override
  public void moveBy(float x, float y) {
    super.moveBy(x, y);
    // Moving changes bounds, so the waveform is re-synced to them.
    if(wave!=null)
      wave.updateBounds(bounds);
  }

}
