/*
 * Feeds the frames of an animated webp asset into a two-input spotlight GPU filter as its second
 * image, over the part's start and end time. The constructor builds the filter and loads the frame
 * sequence. Each setPlayTime call (unless paused) and each renderFrame call decodes a frame onto a
 * black bitmap. It then crops that bitmap about its centre to the aspect given by the project's
 * video scale, and hands the crop to the filter. Frames move on only once more than intervalTime
 * has passed since lastPlayTime. The memento methods carry timing, filter type and interval only.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.rastermill.FrameSequenceHolder;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

public class SpotlightFilterPart extends FilterPart {
	/**
	 * When true, setPlayTime stops advancing frames; renderFrame does not check this flag.
	 */
	private boolean pased =false;
	private String assetPath = "filter/spotlight/spotlight.webp";
	private FrameSequenceHolder frameHolder;
	/**
	 * Index of the next frame to decode; it wraps to 0 once it reaches the frame count.
	 */
	private int frameIndex;
	private GPUImageTwoInputFilter spotlightFilter;
	/**
	 * Starts at 0, so until it is set, any call with a time later than lastPlayTime advances a
	 * frame; the test is strict, so an equal time never advances.
	 */
	private long intervalTime ;
	private long lastPlayTime;
	private Bitmap frameBitmap;
	private VideoProject ratioProvider;
	/**
	 * The filter is built before ratioProvider is assigned, and loading the frames relies on
	 * AppContextHolder.appContext already being set.
	 */
	public SpotlightFilterPart(GPUFilterType filterType, long startTime, long endTime,VideoProject radioProvider) {
		super(filterType, startTime, endTime);
		initFilter();
		this.ratioProvider =radioProvider;
		loadFrameSequence();
	}

	private void loadFrameSequence(){
		frameHolder = new FrameSequenceHolder(AppContextHolder.appContext, assetPath);
		frameHolder.createFrameSequence();
	}

	public GPUImageTwoInputFilter getSpotlightFilter() {
		return spotlightFilter;
	}

	public void initFilter() {
		spotlightFilter = new GPUImageSpotlightFilter();
	}

	/**
	 * Recycles the current frame under its own lock and drops the holder; after this, advanceFrame
	 * and renderFrame return at once because frameHolder is null.
	 */
	public void release(){
		if(frameBitmap!=null&&!frameBitmap.isRecycled()){
			synchronized (frameBitmap) {
				frameBitmap.recycle();
			}
		}
		if(this.frameHolder !=null) this.frameHolder.release();
		this.frameHolder =null;
		this.frameBitmap =null;
	}
	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof SpotlightFilterPartMemento) {
			SpotlightFilterPartMemento m = (SpotlightFilterPartMemento) memento;
			this.startTime = m.getStartTime();
			this.endTime = m.getEndTime();
			this.lengthInTime = m.getLengthInTime();
			this.filterType = m.getFilterType();
			// Any other memento type is ignored; frameIndex, lastPlayTime and pased keep their
			// current values and the frame sequence is not reloaded.
			this.intervalTime =m.getIntervalTime();
		}
	}

	@Override
	public void setPlayTime(long t) {
		if(!pased){
			advanceFrame(t);
		}
	}

	public void setPased(boolean pased) {
	    this.pased = pased;
    }

	private void advanceFrame(long t) {
		if(frameHolder == null) return;

		// A time earlier than the last one, as after a seek back, resets lastPlayTime, so the next
		// frame waits a full interval from that point.
		if(t - lastPlayTime < 0){
			lastPlayTime = t;
		}

		if(t - lastPlayTime > intervalTime){
			// The wrap happens before decoding: with 10 frames, an index of 10 becomes 0.
			if(frameIndex >= frameHolder.getFrameCount()){
				frameIndex = 0;
			}
			int w = frameHolder.getWidth();
			int h = frameHolder.getHeight();


			// The previous frame is recycled first; if the holder reports a zero width or height,
			// frameBitmap stays null while lastPlayTime and frameIndex still move on.
			if(frameBitmap!=null&&!frameBitmap.isRecycled()){
				synchronized (frameBitmap) {
					frameBitmap.recycle();
				}
				frameBitmap =null;
			}
			if(w>0&&h>0) {
				Bitmap temFrameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas temCanvas = new Canvas(temFrameBitmap);
				// Opaque black fill, so transparent parts of the frame reach the filter as black.
				temCanvas.drawColor(0xff000000);
				frameHolder.getFrame(temFrameBitmap, frameIndex, frameIndex - 6);

				int bitW = temFrameBitmap.getWidth();
				int bitH = temFrameBitmap.getHeight();

				float videoScale = ratioProvider.getVideoScale();

				int t_width = bitW;
				int t_height = bitH;
				// Example: a 400x400 frame with scale 2 keeps 400x200 and starts at y 100; with
				// scale 0.5 it keeps 200x400 and starts at x 100; scale 1 takes the else branch
				// and keeps 400 wide.
				if (videoScale > 1) {
					t_height = (int) (bitH / videoScale);
				} else {
					t_width = (int) (bitW * videoScale);
				}

				int srcX = (bitW - t_width) / 2;// 起始的X坐标
				int srcY = (bitH - t_height) / 2;// 起始的Y坐标

				frameBitmap = Bitmap.createBitmap(temFrameBitmap, srcX, srcY, t_width,
						t_height);
				if (!temFrameBitmap.isRecycled()) {
					temFrameBitmap.recycle();
				}

				if(frameBitmap !=null&&!frameBitmap.isRecycled()){
					spotlightFilter.setBitmap(frameBitmap);
				}
			}
			lastPlayTime = t;
			frameIndex ++;
		}
	}

	/**
	 * Decodes and sends a frame on every call, even when paused, but moves the index only when the
	 * interval has passed; otherwise it redraws at the current index.
	 */
	public void renderFrame(long t) {
		if(frameHolder == null) return;

		if(t - lastPlayTime < 0){
			lastPlayTime = t;
		}

		// the frame drawn is the one current before advancing
		int drawIndex = frameIndex;
		if(t - lastPlayTime > intervalTime){
			if(frameIndex >= frameHolder.getFrameCount()){
				frameIndex = 0;
			}
			drawIndex = frameIndex;
			lastPlayTime = t;
			frameIndex ++;
		}
		int w = frameHolder.getWidth();
		int h = frameHolder.getHeight();
		if(w>0&&h>0) {
			Bitmap temFrameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas temCanvas = new Canvas(temFrameBitmap);
			temCanvas.drawColor(0xff000000);
			frameHolder.getFrame(temFrameBitmap, drawIndex, drawIndex - 6);

			int bitW = temFrameBitmap.getWidth();
			int bitH = temFrameBitmap.getHeight();

			float videoScale = ratioProvider.getVideoScale();

			int t_width = bitW;
			int t_height = bitH;
			if (videoScale > 1) {
				t_height = (int) (bitH / videoScale);
			} else {
				t_width = (int) (bitW * videoScale);
			}

			int srcX = (bitW - t_width) / 2;// 起始的X坐标
			int srcY = (bitH - t_height) / 2;// 起始的Y坐标

			frameBitmap = Bitmap.createBitmap(temFrameBitmap, srcX, srcY, t_width,
					t_height);
			if (!temFrameBitmap.isRecycled()) {
				temFrameBitmap.recycle();
			}


			if (frameBitmap != null && !frameBitmap.isRecycled()) {
				spotlightFilter.setBitmap(frameBitmap);
			}
		}

	}

	/**
	 * Frame position, last play time and the pause flag are not saved, so a restore does not bring
	 * them back.
	 */
	@Override
	public SpotlightFilterPartMemento createMemento() {
		SpotlightFilterPartMemento m = new SpotlightFilterPartMemento();
		m.setStartTime(startTime);
		m.setEndTime(endTime);
		m.setLengthInTime(lengthInTime);
		m.setFilterType(filterType);
		m.setIntervalTime(intervalTime);
		return m;
	}

	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}
}
