/*
 * Draws an animated frame sequence, loaded by FrameSequenceHolder from path, as a touch sticker
 * that is visible only between startTime and endTime. Each draw works out a frame index from the
 * timestamp and decodes that frame into the shared stickerBmp only when the index changes. The
 * holder is built by the path constructor and rebuilt on demand by either draw method whenever it
 * is null, for example after release(). createMemento, restoreFromMemento and clone carry the
 * inherited placement state (times, canvas size, flags, location states, touch path) together with
 * path.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.rastermill.FrameSequenceHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.TouchWebpVideoStickerMemento;

public class TouchWebpVideoSticker extends TouchVideoSticker {

	private FrameSequenceHolder frameSequenceHolder;
	/**
	 * gifCurrentIndex is the frame index currently decoded into stickerBmp; a fresh load sets it
	 * to -1 so the next draw always decodes. gifNumber is the frame count.
	 */
	private int gifCurrentIndex=0,gifNumber;
	private double waitVideoFrameTime;
	/**
	 * Per-frame delay reported by the holder, in the same units as the draw timestamps; a value of
	 * zero or less is replaced by 100.
	 */
	private double waitGifFrameTime;
	/**
	 * Total length of one loop, frames times delay: 10 frames at 100 gives 1000. It is set only by
	 * the path constructor.
	 */
	private long gifDuration;
	private String path;
	
	public TouchWebpVideoSticker(Context context) {
		super(context);
	}
	public TouchWebpVideoSticker(Context context, String path) {
		super(context);
		this.path=path;
		createFrameSequence();
		// When loading fails the holder is null here, so gifNumber and gifDuration stay 0.
		if(frameSequenceHolder!=null){
			gifNumber=frameSequenceHolder.getFrameCount();
			gifDuration= Math.round(gifNumber * waitGifFrameTime);
		}
	}

	/**
	 * On success it reads the delay, allocates an ARGB_8888 bitmap of the frame size and resets
	 * the index. On failure it nulls the holder so that later draws try again.
	 */
	private void createFrameSequence() {
		frameSequenceHolder=new FrameSequenceHolder(context, path);
		if(frameSequenceHolder.createFrameSequence()){
			waitGifFrameTime=frameSequenceHolder.getWaitGifFrameTime();
			if(waitGifFrameTime<=0){
				waitGifFrameTime=100;
			}
			// Each successful load replaces stickerBmp with a new bitmap sized to the sequence.
			stickerBmp= Bitmap.createBitmap(frameSequenceHolder.getWidth(), frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
			gifNumber=frameSequenceHolder.getFrameCount();
			gifCurrentIndex=-1;
		}else{
			frameSequenceHolder=null;//没有加载进来
		}
	}
	/**
	 * 释放资源
	 */
	@Override
	public void release(){
		super.release();
		if(frameSequenceHolder!=null){
			frameSequenceHolder.release();
		}
		// Nulling the holder makes the next in-range draw reload the sequence from path.
		frameSequenceHolder=null;
	}
	
	//带时间戳
	@Override
	public void draw(Canvas canvas, long timestamp) {
		// Outside the inclusive range, nothing is drawn and no loading is attempted.
		if(!(startTime<=timestamp && timestamp<=endTime) ){
			return;
		}
		if(frameSequenceHolder==null){
			createFrameSequence();//需要时才重新加载
		}
		if(isShowAlphaAnim){
			//淡入淡出 处理透明度
			fadingAlpha(timestamp);
		}else{
			mShowAlpha=255;
		}
		mPaint.setAlpha(mShowAlpha);
		// If no matrix is found, the bitmap is neither drawn nor advanced to a new frame.
		Matrix matrix=null;
		if(isChangeLocation){
			StickerShowState stickerShowState=getPreviousStickerLocation(timestamp);
			if(stickerShowState!=null){
				matrix=stickerShowState.matrix;
			}
		}else{
			matrix = getShowMatrix(timestamp);
		}
		// Checked again because the reload attempt above may have failed.
		if(frameSequenceHolder ==null){
			return;
		}
		//用Math.round转换成long型
		int newIndex=(int) ((timestamp-startTime)/(Math.round(waitGifFrameTime)==0?100:Math.round(waitGifFrameTime)))%gifNumber;
		
		if(stickerBmp!=null){
			// Locking on the bitmap keeps decoding and drawing from interleaving with other code
			// that holds the same lock. isRecycled is checked again inside the lock.
			synchronized (stickerBmp) {
				if(stickerBmp!=null && !stickerBmp.isRecycled()){
					if(matrix!=null){
						// Consecutive draws that land in the same frame slot reuse the decoded
						// bitmap.
						if(newIndex!=gifCurrentIndex){
							gifCurrentIndex=newIndex;
							frameSequenceHolder.getFrame(stickerBmp, newIndex);
						}
						canvas.drawBitmap(stickerBmp, matrix, mPaint);
						if(isShowBorder){
							drawBorderInterior(canvas, matrix, stickerBmp.getWidth(), stickerBmp.getHeight());
						}
					}
				}
			}
		}
			
	}
	/**
	 * Export variant: it always applies the fade, always takes getShowMatrix, and scales from the
	 * editing canvas to the target canvas.
	 */
	@Override
	public void drawInBitmapCanvas(Canvas canvas, long timestamp) {
		if(!(startTime<=timestamp && timestamp<=endTime) ){
			return;
		}
		if(frameSequenceHolder==null){
			createFrameSequence();//需要时才重新加载
		}
		//淡入淡出 处理透明度
		fadingAlpha(timestamp);
		mPaint.setAlpha(mShowAlpha);
		Matrix matrix=getShowMatrix(timestamp);
		if(frameSequenceHolder ==null){
			return;
		}
		//用Math.round转换成long型
		int newIndex=(int)((timestamp-startTime)/Math.round(waitGifFrameTime))%gifNumber;
		
		if(stickerBmp!=null && !stickerBmp.isRecycled()){
			if(newIndex!=gifCurrentIndex){
				gifCurrentIndex=newIndex;
				frameSequenceHolder.getFrame(stickerBmp, newIndex);
			}
			// Scaling a copy leaves the matrix returned by getShowMatrix unchanged.
			Matrix drawMatrix = new Matrix(matrix);
			// Example: canvasWidth 720 and a target width of 1080 give 1.5. postScale applies it
			// after placement, so positions and size grow together.
			float scale=(float) canvas.getWidth() / canvasWidth;
	
			drawMatrix.postScale(scale, scale); 
			canvas.drawBitmap(stickerBmp, drawMatrix, mPaint);
		}
			
	}
	
	public FrameSequenceHolder getFrameSequenceHolder() {
		return frameSequenceHolder;
	}
	
	public void setWaitVideoFrameTime(double waitVideoFrameTime) {
		this.waitVideoFrameTime = waitVideoFrameTime;
	}
	public long getGifDuration() {
		return gifDuration;
	}
	@Override
	public TouchWebpVideoStickerMemento createMemento() {
		TouchWebpVideoStickerMemento touchVideoStickerMemento=new TouchWebpVideoStickerMemento();
		touchVideoStickerMemento.setStartTime(startTime);
		touchVideoStickerMemento.setEndTime(endTime);
		touchVideoStickerMemento.setCanvasWidth(canvasWidth);
		touchVideoStickerMemento.setCanvasHeight(canvasHeight);
		touchVideoStickerMemento.setTouchType(touchType);
		touchVideoStickerMemento.setImageType(imageType);
		touchVideoStickerMemento.setSrcFilePath(srcFilePath);
		touchVideoStickerMemento.setUseDottedBox(isUseDottedBox);
		touchVideoStickerMemento.setShowCancel(isShowCancel);
		touchVideoStickerMemento.setShowAnchor(isShowAnchor);
		for (StickerShowState stickerShowState : locationList) {
			touchVideoStickerMemento.addLocationMemento(stickerShowState.createMemento());
		}
		if(touchPathMap!=null){
			for (Map.Entry<Long,PointF> t : touchPathMap.entrySet()) {
				touchVideoStickerMemento.addTouchPath(t.getKey(), t.getValue().x, t.getValue().y);
			}
		}
		touchVideoStickerMemento.setPath(path);
		return touchVideoStickerMemento;
	}
	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if(memento instanceof TouchWebpVideoStickerMemento){
			TouchWebpVideoStickerMemento touchVideoStickerMemento=(TouchWebpVideoStickerMemento)memento;
			this.startTime=touchVideoStickerMemento.getStartTime();
			this.endTime=touchVideoStickerMemento.getEndTime();
			this.canvasWidth=touchVideoStickerMemento.getCanvasWidth();
			this.canvasHeight=touchVideoStickerMemento.getCanvasHeight();
			this.touchType=touchVideoStickerMemento.getTouchType();
			this.imageType=touchVideoStickerMemento.getImageType();
			this.srcFilePath=touchVideoStickerMemento.getSrcFilePath();
			this.isUseDottedBox=touchVideoStickerMemento.isUseDottedBox();
			this.isShowCancel=touchVideoStickerMemento.isShowCancel();
			this.isShowAnchor=touchVideoStickerMemento.isShowAnchor();
			List<StickerShowStateMemento> list = touchVideoStickerMemento.getLocationMementos();
			locationList.clear();
			for (StickerShowStateMemento stickerShowStateMemento : list) {
				StickerShowState stickerShowState=new StickerShowState();
				stickerShowState.restoreFromMemento(stickerShowStateMemento);
				locationList.add(stickerShowState);
			}
			touchPathMap.clear();
			if(touchVideoStickerMemento.getStickerPoints()!=null){
				for (TouchVideoStickerMemento.StickerPoint stickerPoint : touchVideoStickerMemento.getStickerPoints()) {
					touchPathMap.put(stickerPoint.time,new PointF(stickerPoint.x, stickerPoint.y));
				}
			}
			path=touchVideoStickerMemento.getPath();
		}
	}
	@Override
	public TouchWebpVideoSticker clone() {
		// Building the copy through the path constructor gives it its own holder and bitmap.
		TouchWebpVideoSticker touchVideoSticker=new TouchWebpVideoSticker(context, path);
		touchVideoSticker.startTime=this.startTime;
		touchVideoSticker.endTime=this.endTime;
		touchVideoSticker.canvasWidth=this.canvasWidth;
		touchVideoSticker.canvasHeight=this.canvasHeight;
		touchVideoSticker.touchType=this.touchType;
		touchVideoSticker.imageType=this.imageType;
		touchVideoSticker.srcFilePath=""+this.srcFilePath;
		touchVideoSticker.isUseDottedBox=this.isUseDottedBox;
		touchVideoSticker.isShowCancel=this.isShowCancel;
		touchVideoSticker.isShowAnchor=this.isShowAnchor;
		for (StickerShowState stickerShowState : locationList) {
			touchVideoSticker.getLocationList().add(stickerShowState.clone());
		}
		LinkedHashMap<Long,PointF> touchPathMap=this.touchPathMap;
		if(touchPathMap!=null){
			for (Map.Entry<Long,PointF> t : touchPathMap.entrySet()) {
				// The PointF objects are put as-is, so the clone and this sticker share the same
				// point instances.
				touchVideoSticker.touchPathMap.put(t.getKey(),t.getValue());
			}
		}
		return touchVideoSticker;
	}
}
