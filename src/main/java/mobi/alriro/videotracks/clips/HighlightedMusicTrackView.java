/*
 * Music clip view that keeps an AudioPart's timeline and source times in step during trims, and
 * paints a translucent backdrop over the widest span the clip has been resized to. resizeLeft and
 * resizeRight only widen highlightRect, reset discards it, and draw paints it beneath the normal
 * content only while the view is enabled and highlighted.
 */
package mobi.alriro.videotracks.clips;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class HighlightedMusicTrackView extends MusicTrackView {
	private RectF highlightRect;
	private Paint highlightPaint;

	public HighlightedMusicTrackView() {
		super();
		// Trims cannot make the part shorter than 1000 of its time units.
		minDuration = 1000L;
		highlightPaint = new Paint();
		// The colour is copied from fillPaint once, at construction, so later changes to fillPaint
		// do not reach the backdrop.
		highlightPaint.setColor(fillPaint.getColor());
		highlightPaint.setAlpha(125);
		highlightPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void setPart(TimedItem part) {
		super.setPart(part);
		if (part instanceof AudioPart) {
			this.musicName = ((AudioPart)part).getMusicName();
		}
	}

	@Override
	public void setStartTime(long value) {
		// The start and source start move by one shared delta. Moving left stops when the source
		// start reaches 0, and moving right keeps at least minDuration before the end.
		if(!(part instanceof AudioPart)) {
			return ;
		}
		AudioPart aPart = (AudioPart)part;
		
		long oldStartTime = aPart.getStartTime();
		long oldSourceTime = aPart.getStartSourceTime();
		
		long delta = value - oldStartTime;
		
		if (delta < 0) {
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
	public void resizeLeft(float delta) {
		super.resizeLeft(delta);
		// The first resize copies the current bounds. Later resizes only push the left side
		// further out: with left at 100, dragging to 80 gives 80, and dragging back to 120 leaves
		// it at 80.
		if (highlightRect == null) {
			highlightRect = new RectF(bounds);
		} else if (highlightRect.left > bounds.left) {
			highlightRect.left = bounds.left;
		}
	}

	@Override
	public void resizeRight(float delta) {
		super.resizeRight(delta);
		// Mirrors resizeLeft on the right side; the right edge only ever moves outward.
		if (highlightRect == null) {
			highlightRect = new RectF(bounds);
		} else if (highlightRect.right < bounds.right) {
			highlightRect.right = bounds.right;
		}
	}

	@Override
	public void setEndTime(long value) {
		if(!(part instanceof AudioPart))
			return;
		
		AudioPart aPart = (AudioPart)part;
		
		long oldEndTime = aPart.getEndTime();
		long oldEndSourceTime = aPart.getEndSourceTime();
		
		long delta = value - oldEndTime;
		// The source length caps how far the end can grow, and minDuration limits how far it can
		// shrink. The end source time is then recomputed from the source start plus the new
		// length.
		long audioDurationInTime = Math.round(aPart.getAudioSource().getDuration());
		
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
	public void reset() {
		// Only the backdrop is cleared, so the next resize starts it again from the bounds at that
		// moment.
		highlightRect = null;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Painting before super.draw puts the backdrop underneath the clip's own content.
		if(!disabled && highlighted && highlightRect != null) {
			float r = DisplayUtil.dip2px(context2, 2);
			canvas.drawRoundRect(highlightRect, r, r, highlightPaint);
		}
		super.draw(canvas);
	}

}
