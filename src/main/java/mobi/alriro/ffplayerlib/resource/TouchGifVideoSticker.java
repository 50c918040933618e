/*
 * Draws an animated GIF as a sticker over video during a time window. The frame shown at a
 * playback time is found by dividing the elapsed time by the GIF's own per-frame duration and
 * wrapping by the frame count. Placement comes from the parent's matrix logic, which blends
 * location states and follows the touch path. The decoded frame is cached in stickerBmp together
 * with gifCurrentIndex, so a new frame is fetched only when the index changes. draw targets the
 * on-screen canvas, while drawInBitmapCanvas rescales the same matrix for an export canvas of
 * another width.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchGifVideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.resource.WBRes;

import pl.droidsonroids.gif.GifDrawable;

@SuppressWarnings("unused")
public class TouchGifVideoSticker extends TouchVideoSticker {
	/**
	 * Leaves gifDrawable null, so both draw methods return early until gifDrawable is assigned, as
	 * clone does.
	 */
	public TouchGifVideoSticker(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas, long time) {
		// Outside the sticker's time window nothing is drawn and the cached frame is left as it
		// is.
		if (startTime > time || time > endTime) {
			return;
		}
		if(isShowAlphaAnim){
			fadingAlpha(time);
		}else {
			mShowAlpha = 255;
		}
		mPaint.setAlpha(mShowAlpha);
		Matrix preM = null;
		// When location changes in steps, the previous state's matrix is used as is, with no
		// blending and no move onto the touch path; otherwise getShowMatrix does both.
		if(isChangeLocation){
			StickerShowState wss=getPreviousStickerLocation(time);
			if(wss!=null){
				preM=wss.matrix;
			}
		}else{
			preM = getShowMatrix(time);
		}


		// 此处需要处理是否真的切换了，判断当前index是否真的是当前需要显示的gif帧，如果是就不需要再切

		int Index = (int) ((time - startTime) / waitGifFrameTime) % gifNumber;
		if (gifDrawable==null){
			return;
		}
		// Example: 1000 ms over 10 frames gives 100 ms per frame, and 1250 ms into the window
		// gives 12, which wraps to frame 2. The old frame bitmap is recycled before the new one
		// replaces it, so only one frame bitmap is held.
		if (Index != gifCurrentIndex) {
			if (stickerBmp != null && !stickerBmp.isRecycled()) {
				stickerBmp.recycle();
			}
			gifCurrentIndex = Index;
			stickerBmp = gifDrawable.seekToFrameAndGet(Index);
		}

		// preM is null when no previous location state exists, and the frame is then skipped.
		if (stickerBmp!=null && !stickerBmp.isRecycled() && preM!=null) {
			canvas.drawBitmap(stickerBmp, preM, mPaint);
			if(isShowBorder){
				drawBorderInterior(canvas,preM,stickerBmp.getWidth(),stickerBmp.getHeight());
			}
		}
	}
	@Override
	public void drawInBitmapCanvas(Canvas canvas, long time) {
		if (startTime > time || time > endTime) {
			return;
		}
		// Unlike draw, fading always applies here and the blended matrix is always used.
		fadingAlpha(time);
		mPaint.setAlpha(mShowAlpha);
		Matrix preM = getShowMatrix(time);

		int Index = (int) ((time - startTime) / waitGifFrameTime) % gifNumber;
		if (gifDrawable==null){
			return;
		}
		if (Index != gifCurrentIndex) {
			if (stickerBmp != null && !stickerBmp.isRecycled()) {
				stickerBmp.recycle();
			}
			gifCurrentIndex = Index;
			stickerBmp = gifDrawable.seekToFrameAndGet(Index);
		}

		if (stickerBmp!=null && !stickerBmp.isRecycled()) {
			Matrix matrix = new Matrix(preM);
			// The matrix was built for a canvas canvasWidth wide, so scaling by the width ratio
			// fits it to the output, for example 1080 / 720 = 1.5. Working on a copy leaves preM
			// unchanged.
			float scale=(float)canvas.getWidth()/canvasWidth;
			matrix.postScale(scale,scale);
			canvas.drawBitmap(stickerBmp, matrix, mPaint);
		}
	}

	public long getGifDuration() {
		return gifDuration;
	}

	@Override
	public void release() {
		super.release();
		if (gifDrawable != null && !gifDrawable.isRecycled()) {
			gifDrawable.recycle();
		}
		gifDrawable = null;
	}

	private int gifNumber;

	private long gifDuration;

	private double waitGifFrameTime;

	/**
	 * Starts at 0 to match the frame fetched in the two-argument constructor.
	 */
	private int gifCurrentIndex = 0;

	private GifDrawable gifDrawable;

	private double waitVideoFrameTime;

	public void setWaitVideoFrameTime(double waitVideoFrameTime) {
		this.waitVideoFrameTime = waitVideoFrameTime;
	}

	/**
	 * Frame count, duration and the first frame bitmap are taken from the drawable here. A zero
	 * frame count would fail in the frame index modulo.
	 */
	public TouchGifVideoSticker(Context context, GifDrawable gifDrawable) {
		super(context);
		this.gifDrawable = gifDrawable;
		gifDuration = gifDrawable.getDuration();
		gifNumber = gifDrawable.getNumberOfFrames();
		// This is floating-point division, so the fraction is kept.
		// For example, 1000 / 3 gives 333.33, and index frames follow the gif's own timing.
		waitGifFrameTime = (double) gifDuration / gifNumber;//gif自己的每帧显示时长

		// Frame 0 is preloaded, so drawing at index 0 can use it without a seek.
		stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Other memento types are ignored. Only timing, layout flags, location states and touch
		// points are rebuilt here.
		if (memento instanceof TouchGifVideoStickerMemento) {
			TouchGifVideoStickerMemento m = (TouchGifVideoStickerMemento) memento;
			startTime = m.getStartTime();
			endTime = m.getEndTime();
			canvasWidth = m.getCanvasWidth();
			canvasHeight = m.getCanvasHeight();
			touchType = m.getTouchType();
			imageType = m.getImageType();
			srcFilePath = m.getSrcFilePath();
			isUseDottedBox=m.isUseDottedBox();
			isShowCancel=m.isShowCancel();
			isShowAnchor=m.isShowAnchor();
			List<StickerShowStateMemento> mList = m.getLocationMementos();
			locationList.clear();
			for (StickerShowStateMemento state : mList) {
				StickerShowState was = new StickerShowState();
				was.restoreFromMemento(state);
				locationList.add(was);
			}
			touchPathMap.clear();
			if(m.getStickerPoints()!=null){
				for(TouchVideoStickerMemento.StickerPoint stk:m.getStickerPoints()){
					touchPathMap.put(stk.time,new PointF(stk.x,stk.y));
				}

			}
		}
	}

	@Override
	public TouchGifVideoSticker clone() {
		TouchGifVideoSticker stickVideo = new TouchGifVideoSticker(context);
		stickVideo.startTime = startTime;
		stickVideo.endTime = endTime;
		stickVideo.canvasWidth = canvasWidth;
		stickVideo.canvasHeight = canvasHeight;
		stickVideo.touchType = touchType;
		stickVideo.imageType = imageType;
		stickVideo.srcFilePath = "" + srcFilePath;
		stickVideo.gifDuration = gifDuration;
		stickVideo.gifNumber = gifNumber;
		stickVideo.waitGifFrameTime = waitGifFrameTime;
		stickVideo.isUseDottedBox=isUseDottedBox;
		stickVideo.isShowCancel=isShowCancel;
		stickVideo.isShowAnchor=isShowAnchor;
		GifDrawable gif=null;
		try {
			// CACHE paths are opened as files; any other type is read from the app's assets.
			if(stickVideo.imageType == WBRes.LocationType.CACHE) {
				gif = new GifDrawable(srcFilePath);
			}else {
				gif = new GifDrawable(AppContextHolder.appContext.getResources().getAssets(), srcFilePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the GIF cannot be opened, clone returns null, so callers must check for it.
		if(gif==null){
			return null;
		}
		stickVideo.gifDrawable = gif;
		for (StickerShowState state : locationList) {
			stickVideo.getLocationList().add(state.clone());
		}
		if(touchPathMap!=null){
			// Keys are copied, but the PointF objects are shared with this sticker.
			for(Map.Entry<Long,PointF> entry:touchPathMap.entrySet()){
				stickVideo.touchPathMap.put(entry.getKey(),entry.getValue());
			}
		}

		return stickVideo;
	}

	@Override
	public TouchGifVideoStickerMemento createMemento() {
		TouchGifVideoStickerMemento mm = new TouchGifVideoStickerMemento();
		mm.setStartTime(startTime);
		mm.setEndTime(endTime);
		mm.setCanvasWidth(canvasWidth);
		mm.setCanvasHeight(canvasHeight);
		mm.setTouchType(touchType);
		mm.setImageType(imageType);
		mm.setSrcFilePath(srcFilePath);
		mm.setUseDottedBox(isUseDottedBox);
		mm.setShowCancel(isShowCancel);
		mm.setShowAnchor(isShowAnchor);
		for (StickerShowState wss : locationList) {
			mm.addLocationMemento(wss.createMemento());
		}
		// Points go out in map order, which addTouchPoint keeps ascending by time.
		if(touchPathMap!=null){
			for(Map.Entry<Long,PointF> entry:touchPathMap.entrySet()){
				mm.addTouchPath(entry.getKey(),entry.getValue().x,entry.getValue().y);
			}
		}
		return mm;
	}
}
