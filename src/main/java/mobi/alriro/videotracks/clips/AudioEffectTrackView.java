/*
 * Draws an audio-effect marker on a clip track: a short vertical tick and a horizontal bar along
 * the track top, plus an icon badge centred on the clip's left edge with the effect's bitmap
 * inside it. updateLayout derives iconRect, iconBounds and both ticks from bounds, trackTop and
 * moveOffset, so it must run again after any of them changes; setPressed, moveBy and setFrozen
 * call it themselves. draw only reads those rectangles, and scale sets the badge's size and
 * opacity and also gates hitTest. setStartTime and setEndTime move the backing AudioPart's
 * timeline and source times together, clamped by minDuration and the audio source's length.
 */
package mobi.alriro.videotracks.clips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.R;
import mobi.alriro.videotracks.VideoTracksConfig;

public class AudioEffectTrackView extends ClipTrackItem {
	private AudioEffectPart audioEffectPart;
	private float trackTop;
	/**
	 * Pixels subtracted from the badge top; setPressed stores a negative value here, so a pressed
	 * badge moves down by 3dp.
	 */
	private int moveOffset = 0;
	/**
	 * Read once when the instance is built; VideoTracksConfig.context must already be set, since
	 * the constructor converts dp sizes and loads drawables through it.
	 */
	private Context context= VideoTracksConfig.context;
	protected Rect iconRect = new Rect();
	/**
	 * Zoom and opacity factor for the badge: values at or below 0 skip the badge entirely, and
	 * values under 0.8 also make hitTest fail.
	 */
	private double scale;
	private RectF topTick;
	private RectF bottomTick;
	private RectF clipRect;
	private RectF iconBounds;
	private int iconAreaWidth;
	private int labelHeight;
	private int iconAreaHeight;
	private int iconInset;
	private Drawable icon;
	private Paint paint;


	public AudioEffectTrackView(){
		super();
		bounds = new RectF();
		topTick = new RectF();
		bottomTick = new RectF();
		clipRect = new RectF();
		iconBounds = new RectF();

		// Badge sizes are converted from dp to pixels once here and reused by every updateLayout
		// call.
		iconAreaWidth = DisplayUtil.dip2px(context, 27);
		labelHeight = DisplayUtil.dip2px(context, 43.2f);
		iconAreaHeight = DisplayUtil.dip2px(context, 31.4f);
		iconInset = DisplayUtil.dip2px(context, 14);
        icon = context.getResources().getDrawable(R.mipmap.ic_audio_effect);

		paint = new Paint();
		paint.setColor(0xFF39BFEF);
		paint.setStrokeWidth(3);
		this.scale = 1;
		this.active=false;
	}
	

	@Override
	public void draw(Canvas canvas) {
        canvas.drawRoundRect(topTick, DisplayUtil.dip2px(context, 1), DisplayUtil.dip2px(context, 1), paint);
        canvas.drawRoundRect(bottomTick, DisplayUtil.dip2px(context, 1), DisplayUtil.dip2px(context, 1), paint);
        drawIcon(canvas);
	}
	
	private void drawIcon(Canvas canvas) {
		// The bitmap is fetched through loadIcon on every draw, so setPart must have supplied an
		// AudioEffectPart before the first draw.
		Bitmap iconBitmap=loadIcon(audioEffectPart.getIconFileName(),audioEffectPart.getIconType(),audioEffectPart.getIconID());
		if(iconBitmap==null||iconBitmap.isRecycled()|| this.scale <= 0){
			return;
		}
		int save = canvas.save();
		// The scale pivots on the clip's left edge, 7dp below the track top, which is where both
		// ticks end, so the badge grows out of the tick.
		canvas.scale((float) scale, (float) scale, bounds.left, trackTop + DisplayUtil.dip2px(context, 7f));
		// Opacity follows the scale: for example, scale 0.5 gives an alpha of 127.
		icon.setAlpha((int) (255 * this.scale));
		fillPaint.setAlpha((int) (255 * this.scale));
		// A drawable swapped in by setHighlighted or setFrozen has no bounds, so they are set here
		// from the current iconRect on each draw.
		icon.setBounds(iconRect);
		icon.draw(canvas);
		clipRect.set(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
		// Clipping to the badge keeps the effect bitmap from drawing outside it.
		canvas.clipRect(clipRect);
		float l = 1;
		int w;
		// Builds a square source rectangle with its longer side w, shifted left by l so that a
		// tall bitmap is centred horizontally. For a 40x60 bitmap, w is 60 and l is 1 + 20/2 = 11,
		// giving the source rectangle (-11, 0, 49, 60).
		if (iconBitmap.getWidth() > iconBitmap.getHeight()) {
			w = iconBitmap.getWidth();
		} else {
			w = iconBitmap.getHeight();
			l = l + ((float) iconBitmap.getHeight() - iconBitmap.getWidth()) / 2f;
		}
		Rect rect = new Rect((int) -l, 0, (int) (w - l), w);
		canvas.drawBitmap(iconBitmap, rect, iconBounds, fillPaint);
		canvas.restoreToCount(save);
		
	}

	@Override
	public void setStartTime(long value) {
		// Only an AudioPart is adjusted. Start time and source start move by the same delta, so
		// the audio under the clip stays aligned.
		if(!(part instanceof AudioPart))
			return;
		
		AudioPart aPart = (AudioPart)part;
		long oldStartTime = aPart.getStartTime();
		long oldSourceTime = aPart.getStartSourceTime();
		
		long delta = value - oldStartTime;
		
		// Moving left is limited by how much source is left before it. For example, start 5000,
		// source 300 and value 4000 give a delta of -1000, clamped to -300; the result is start
		// 4700 and source 0.
		if(delta < 0) {
			if (oldSourceTime > 0) {
				if (oldSourceTime + delta < 0) {
					delta = -oldSourceTime;
				}
			} else {
				delta = 0;
			}
		}else if (delta > 0) {
			long oldEndTime = aPart.getEndTime();
			if ((oldEndTime - value) < minDuration) {
				value = oldEndTime - minDuration;
			}
			
			delta = value - oldStartTime;
		}
		aPart.setStartTime(oldStartTime+delta);
		aPart.setStartSourceTime(oldSourceTime+delta);
	}

	@Override
	public void resizeRight(float delta) {
		super.resizeRight(delta);
	}
	
	@Override
	public void setTop(float value) {
		super.setTop(value);
    }

	public void setScale(float scale){
		this.scale=scale;
	}
	public void setTrackTop(float trackTop){
		this.trackTop=trackTop;
	}

	@Override
	public void updateLayout() {
		  // The badge is iconAreaWidth wide and centred on bounds.left. Its top sits 10dp below
		  // trackTop, minus moveOffset, and it is iconAreaHeight tall.
		  iconRect.set((int) (bounds.left - (int) (iconAreaWidth / 2f)), (int) (trackTop - moveOffset + DisplayUtil.dip2px(context, 10)), (int) (bounds.left + iconAreaWidth - (int) (iconAreaWidth / 2f)), (int) (trackTop - moveOffset + iconAreaHeight + DisplayUtil.dip2px(context, 10)));

		// Insetting each side by half of (iconAreaWidth - iconInset) leaves an inner square
		// iconInset wide. Shifting it down by the badge's height minus its width places that
		// square in the lower part of the badge.
		float i2 = (float) (iconAreaWidth - iconInset) / 2f;
		float delta = iconRect.height() - iconRect.width();
		iconBounds.set(iconRect.left + i2, iconRect.top + i2 + delta, iconRect.right - i2, iconRect.top + iconRect.right - iconRect.left + delta - i2);
		// The terms iconAreaWidth / 2f - (int)(iconAreaWidth / 2f) add only the fractional
		// remainder. topTick is a bar about 2dp wide at the left edge, running from 1dp to 7dp
		// below trackTop. bottomTick is a horizontal strip from the left edge to bounds.right,
		// between 5dp and 7dp below trackTop.
		topTick.set(bounds.left + iconAreaWidth / 2f - DisplayUtil.dip2px(context, 1) - (int) (iconAreaWidth / 2f), trackTop + DisplayUtil.dip2px(context, 1), bounds.left + iconAreaWidth / 2f + DisplayUtil.dip2px(context, 1.25f) - (int) (iconAreaWidth / 2f), trackTop + DisplayUtil.dip2px(context, 7));
		bottomTick.set(bounds.left + iconAreaWidth / 2f - DisplayUtil.dip2px(context, 1) - (int) (iconAreaWidth / 2f) + 1, trackTop + DisplayUtil.dip2px(context, 5), bounds.right + iconAreaWidth / 2f + DisplayUtil.dip2px(context, 1) - (int) (iconAreaWidth / 2f), trackTop + DisplayUtil.dip2px(context, 7) + 1);
    }

	
	@Override
	public AudioEffectPart getPart() {
		
		return audioEffectPart;
	}

	 @Override
	public boolean isOnLeftHandle(float x,float y ) {
		return false;
	}

	 @Override
	public boolean isOnRightHandle(float x,float y) {
		return false;
	}


	 @Override
	public boolean hitTest(float x, float y) {
		// A badge drawn smaller than 0.8 scale cannot be picked. Otherwise the point is truncated
		// to int and tested against the unscaled iconRect.
		if (this.scale < 0.8) {
            return false;
        }
        return iconRect.contains((int) x, (int) y);
	}
	 
	 /**
 	 * 按下去或者松开的效果
 	 */
 	public void setPressed(boolean pressed) {
         if (pressed) {
             moveOffset = -DisplayUtil.dip2px(context, 3f);
         } else {
             moveOffset = 0;
         }
         updateLayout();
 	}
	
		
	 @Override
		public void setHighlighted(boolean isSelected) {
			// selected takes precedence over highlighted. Each branch loads a new drawable and
			// sets a new tick colour; fillPaint's alpha is changed only in the selected branch.
			super.setHighlighted(isSelected);
			if(selected){
				fillPaint.setAlpha(200);
                icon =(context.getResources().getDrawable(R.mipmap.ic_audio_effect_move));
			    paint.setColor(0xFF2E7289);
			}else{
				if(highlighted){
                    icon = (context.getResources().getDrawable(R.mipmap.ic_audio_effect_select));
				    paint.setColor(0xFFFFFFFF);
				}else {
                    icon = (context.getResources().getDrawable(R.mipmap.ic_audio_effect));
				    paint.setColor(0xFF39BFEF);
				}
			}
		}
	
	 	/**
	 	 * 加载图标
	 	 * 
	 	 * @param locationType
	 	 *            ：图标位置
	 	 * @param iconResourceID
	 	 *            ：图标ID
	 	 */
	 	public Bitmap loadIcon(String iconFileName, WBRes.LocationType locationType, int iconResourceID){
			// A null file name returns null even for RES icons, and drawIcon then draws nothing
			// for the badge.
			if(iconFileName == null){
				return null;
			}

			if(locationType == WBRes.LocationType.RES){
				return AssetBitmapLoader.loadBitmap(VideoTracksConfig.context.getResources(), iconResourceID);
			} else if(locationType == WBRes.LocationType.ASSERT){
				// Low-memory devices use the three-argument loader overload.
				if(AppContextHolder.isLowPhone)
					return AssetBitmapLoader.loadBitmap(VideoTracksConfig.context.getResources(), iconFileName, 2);
				return AssetBitmapLoader.loadBitmap(VideoTracksConfig.context.getResources(), iconFileName);
			} else {
				return null;
			}
		}

	 @Override
	public void setEndTime(long value) {
		// Only an AudioPart is adjusted. The end source time is not shifted by delta but
		// recomputed from the source start plus the new length.
		if(!(part instanceof AudioPart))
			return;
		
		AudioPart aPart = (AudioPart)part;
		
		long oldEndTime = aPart.getEndTime();
		long oldEndSourceTime = aPart.getEndSourceTime();
		
		long delta = value - oldEndTime;
		long audioDurationInTime = Math.round(aPart.getAudioSource().getDuration());
		
		// Shrinking keeps at least minDuration after the start. Growing is capped by the source
		// audio left after the current end: with end source 8000, duration 9000 and delta 2000,
		// delta becomes 1000. If the end source already reaches the duration, delta becomes 0.
		if(delta < 0){
			long oldStartTime = aPart.getStartTime();
			if((value - oldStartTime) < minDuration){
				value = oldStartTime + minDuration;
			}
			
			delta = value - oldEndTime;
		}else if(delta > 0){
			if(oldEndSourceTime < audioDurationInTime){
				
				if(oldEndSourceTime + delta > audioDurationInTime){
					delta = audioDurationInTime - oldEndSourceTime;
				}
			}else{
				delta = 0;
			}
		}

		aPart.setEndTime(oldEndTime + delta);
		aPart.setEndSourceTime((long)(aPart.getStartSourceTime() + aPart.getLengthInTime()));
	}


	@Override
	public void resizeLeft(float delta) {
		super.resizeLeft(delta);
	}

	public void setPart(AudioEffectPart audioEffectPart) {
		this.audioEffectPart = audioEffectPart;
	}

	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
	}
	
	@Override
    public boolean overlaps(TrackItem other) {
        // The overlap test uses the badge widened by the paddings, not the clip bounds. It matches
        // when either end of the other item lies inside that span, or when the other item covers
        // the span completely.
        double l = iconRect.left - paddingLeft;
        double r = iconRect.right + paddingRight;
        double x1 = other.getLeft();
        double x2 = other.getRight();
        return l <= x1 && x1 <= r || l <= x2 && x2 <= r || x1 <= l && r <= x2;
    }

	@Override
	public void moveBy(float deltaLeft, float deltaTop) {
		super.moveBy(deltaLeft, deltaTop);
		// The badge and ticks depend on bounds, so the layout is redone after every move.
		updateLayout();
	}

	
	@Override
	public void setFrozen(boolean isMove) {
		// Unlike setHighlighted, this writes selected directly and restores fillPaint's alpha to
		// 255 when unfrozen.
		selected = isMove;
		Log.e("TAG"," setMove12="+selected);
		if (selected) {
			fillPaint.setAlpha(200);
            icon = (context.getResources().getDrawable(R.mipmap.ic_audio_effect_move));
			paint.setColor(0xFF317673);
		} else {
			fillPaint.setAlpha(255);
            icon = (context.getResources().getDrawable(R.mipmap.ic_audio_effect));
			paint.setColor(0xFF39BFEF);
		}
		updateLayout();
	}
}
