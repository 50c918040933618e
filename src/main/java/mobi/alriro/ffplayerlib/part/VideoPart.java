/*
 * Models one clip on an editing timeline, cut from a VideoSource as the frame range
 * startFrameIndex to endFrameIndex, and derives its duration as lengthInTime = frameWaitTime ×
 * frame count. A speed change rescales the frame rate, the wait time, the length and the end time,
 * and moves the timed items in followList proportionally so they keep their place in the clip.
 * Splitting clones the part, divides the frame range, and hands follow items that no longer fall
 * inside the left half over to the right half. Timeline times are turned into source times for
 * seeking through startFrameIndex and the speed multiple. Mementos save and restore this state,
 * with special values for audio fields.
 */
package mobi.alriro.ffplayerlib.part;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioTimeline;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;

public class VideoPart extends MediaPart implements AudioTimeline{
	/**
	 * Milliseconds each frame takes on the timeline. It starts as the source's frame duration and
	 * becomes 1000 / frameRate after a speed change.
	 */
	protected double frameWaitTime;
	protected float frameRate;
	
	// 保存视频正常播放帧的范围
	protected int startFrameIndex, endFrameIndex;

	/**
	 * Used as a modulus in isSpeedPlaySkipFrame. The value -1 turns skipping off, and
	 * setPlaySpeedMultiple resets it to -1.
	 */
	protected int speedFrameMom = -1;
	/**
	 * 是否单独设置滤镜
	 */
	protected boolean aloneFilter;
	/**
	 * 用来确定播放速度的参数
	 */
	protected float playSpeedMultiple = 1f;
	/**
	 * 音量
	 */
	protected float audioVolume = 1f;
	/**
	 * setPlaySpeedMultiple sets this equal to the speed multiple, and syncAudioSpeed passes it to
	 * the source as the audio gain.
	 */
	protected float audioSpeed = 1f;
	/**
	 * 视频旋转值
	 */
	protected int rotate = 0;
	/**
	 * 视频是否按Y轴翻转
	 */
	protected boolean mirror;
	/**
	 * 视频是否上下翻转
	 */
	protected boolean flip;
	/**
	 * 是否使用动画
	 */
	
	protected VideoAnimBuilder videoAnimBuilder;
	
	/**
	 * The neutral value is 1. postScaleCrop never lets it drop below 1, and restoring treats a
	 * stored 0 as 1.
	 */
	protected float scaleCrop = 1;
	protected float translateXCrop, translateYCrop;
	protected float rotateZCrop, rotateXCrop, rotateYCrop;
	
	/**
	 * The neutral value is 1. postScaleVideo has no lower clamp, but restoring turns a stored 0
	 * into 1.
	 */
	protected float scaleVideo = 1;
	protected float translateXVideo, translateYVideo;
	protected float rotateVideo;

	/**
	 * getMinTime reads this value, and no code in this class changes it.
	 */
	protected long minTime = 1000;
	
	/** 视频源 */
	protected VideoSource videoSource;
	/** 用来保存当前视频片段还原时的ID， 谁给我们产生的 */
	protected long originatorMark;
	/**
	 * clone gives each copy its own filter set by calling clone on this one.
	 */
	protected VideoPartFilters videoPartFilters;
	/** 跟随VideoPart切割的TimedItems */
	protected List<TimedItem> followList;
	/** 片尾转场，不在备忘录中保存 **/
	protected VideoTransition endTransition;
	/** 片头转场 **/
	protected VideoTransition headTransition;
	/** 保存结束转场需要的seeksrc帧的总数 **/
	protected int endTransSeekFrameSum;
	
	/**
	 * This constructor leaves the frame range at 0 to 0 and does not call setFrameRange.
	 */
	public VideoPart(VideoSource videoSource) {
		this.videoSource = videoSource;
		this.frameWaitTime = videoSource.getFrameDurationMs();
		this.frameRate = videoSource.getFrameRate();
		originatorMark = System.currentTimeMillis();
		videoPartFilters = new VideoPartFilters();
		followList = new ArrayList<TimedItem>();
	}
	
	/**
	 * frameWaitTime must be set before setFrameRange, because setFrameRange multiplies by it to
	 * get lengthInTime.
	 */
	public VideoPart(VideoSource videoSource, int startFrameIndex, int endFrameIndex) {
		this.videoSource = videoSource;
		this.frameWaitTime = videoSource.getFrameDurationMs();
		this.frameRate = videoSource.getFrameRate();
		//设定正常播放的范围
		setFrameRange(startFrameIndex, endFrameIndex);

		originatorMark = System.currentTimeMillis();
		videoPartFilters = new VideoPartFilters();
		followList = new ArrayList<TimedItem>();
	}
	
	public float getValidWidthScale() {
		return videoSource.getPaddingScaleX();
	}
	
	public float getValidHeightScale() {
		return videoSource.getPaddingScaleY();
	}
	
	public int getVideoWidth() {
		return videoSource.getWidth();
	}
	
	public int getVideoHeight() {
		return videoSource.getHeight();
	}

	@Override
	public void setStartTime(long newStartTime) {
		// The step is measured before super changes startTime. For example, moving the start from
		// 1000 to 1500 shifts every follow item by 500.
		long move_step = newStartTime - this.startTime;
		super.setStartTime(newStartTime);

		for (TimedItem item : followList) {
			item.move(move_step);
		}
	}

	@Override
	public void setEndTime(long endTime) {
		super.setEndTime(endTime);
	}

	/**
	 * 设置正常帧范围
	 * @param startFrameIndex
	 * @param endFrameIndex
	 */
	public void setFrameRange(int startFrameIndex, int endFrameIndex) {
		// The end is clamped to the source's frame count only when that count is known (greater
		// than 0). For example, with 300 frames a request for 100..350 becomes 100..300, and at 40
		// ms per frame lengthInTime is 8000. The start index is never clamped.
		this.startFrameIndex = startFrameIndex;
		this.endFrameIndex = endFrameIndex;
		if (videoSource.getFrameCount() > 0 && endFrameIndex > videoSource.getFrameCount())
			this.endFrameIndex = videoSource.getFrameCount();
		lengthInTime = frameWaitTime * getFrameLength();
	}

	public int getFrameLength() {
		// This is a plain difference: 10..20 gives 10, while containsByFrame accepts both end
		// indices.
		return endFrameIndex - startFrameIndex;
	}

	/**
	 * Example: a 30 fps source at speed 2 gets frameRate 60 and frameWaitTime of about 16.67 ms,
	 * so 300 frames give lengthInTime 5000. endTime then becomes startTime + 5000.
	 */
	public void setPlaySpeedMultiple(float playSpeedMultiple) {
		float oldSpeed = this.playSpeedMultiple;
		this.playSpeedMultiple = playSpeedMultiple;
		setAudioSpeed(playSpeedMultiple);
		
		speedFrameMom = -1;
		frameRate = (float) ((double) videoSource.getFrameRate() * this.playSpeedMultiple);
		frameWaitTime = 1000.0 / frameRate;
		// The int cast truncates the length to whole milliseconds, whereas setFrameRange keeps the
		// fraction.
		lengthInTime = (int) (getFrameLength() * frameWaitTime);

		endTime = (long) (startTime + lengthInTime);

		for (TimedItem item : followList) {
			// Each item's offset from startTime is scaled by oldSpeed / newSpeed, so the part's
			// start stays fixed. For example, an item 4000 ms in goes to 2000 ms when the speed
			// goes from 1 to 2.
			float newStartTime = startTime + (item.getStartTime() - startTime) * oldSpeed / this.playSpeedMultiple;
			float newEndTime = startTime + (item.getEndTime() - startTime) * oldSpeed / this.playSpeedMultiple;
			item.setStartTime((long) newStartTime);
			item.setEndTime((long) newEndTime);
		}
	}

	
	public float getPlaySpeedMultiple() {
		return playSpeedMultiple;
	}

	public void setVideoPartFilters(VideoPartFilters videoPartFilters) {
		this.videoPartFilters = videoPartFilters;
	}

	public void setVideoAnimBuilder(VideoAnimBuilder videoAnimBuilder) {
		this.videoAnimBuilder = videoAnimBuilder;
	}

	public VideoAnimBuilder getVideoAnimBuilder() {
		return videoAnimBuilder;
	}

	public boolean isAloneFilter() {
		return aloneFilter;
	}

	public void setAloneFilter(boolean aloneFilter) {
		this.aloneFilter = aloneFilter;
	}

	public VideoPartFilters getVideoPartFilters() {
		return videoPartFilters;
	}


	public void setEndFrameIndex(int endFrameIndex) {
		this.endFrameIndex = endFrameIndex;
	}

	public void setStartFrameIndex(int startFrameIndex) {
		this.startFrameIndex = startFrameIndex;
	}
	
	public int getStartFrameIndex() {
		return startFrameIndex;
	}
	
	public int getEndFrameIndex() {
		return endFrameIndex;
	}

	public int getRotate() {
		return rotate;
	}

	/**
	 * Inputs from -360 through 719 end up in 0..359. For example, 450 becomes 90 and -90 becomes
	 * 270. Only one 360 is added or subtracted.
	 */
	public void setRotate(int rotate) {
		if (rotate >= 360) {
			rotate -= 360;
		}
		this.rotate = rotate < 0 ? rotate + 360 : rotate;
	}

	public boolean isMirror() {
		return mirror;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	public boolean isFlip() {
		return flip;
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	public float getFrameRate() {
		return frameRate;
	}

	/**
	 * Animation counts as on exactly when a builder is attached.
	 */
	public boolean isUseAnimators() {
		return videoAnimBuilder != null;
	}

	@Override
	public boolean containsByFrame(long frameIndex) {
		// Both ends are inclusive.
		return startFrameIndex <= frameIndex && frameIndex <= endFrameIndex;
	}
	
	@Override
	public void move(long step) {
		super.move(step);
	}

	@Override
	public String toString() {
		return " id " + id + " startTime " + startTime + " endTime " + endTime;
	}
	
	protected VideoPartMemento createMementoObject() {
		return new VideoPartMemento();
	}
	
	@Override
	public VideoPartMemento createMemento() {
		VideoPartMemento videoPartMemento = createMementoObject();
		videoPartMemento.setVideoSourcePath(videoSource.getDataSource());
		videoPartMemento.setFrameWaitTime(frameWaitTime);
		videoPartMemento.setFrameRate(frameRate);
		videoPartMemento.setPlaySpeedMultiple(playSpeedMultiple);
		videoPartMemento.setAloneFilter(aloneFilter);
		videoPartMemento.setRotate(rotate);
		videoPartMemento.setMirror(mirror);
		videoPartMemento.setFlip(flip);
		videoPartMemento.setStartFrameIndex(startFrameIndex);
		videoPartMemento.setEndFrameIndex(endFrameIndex);
		videoPartMemento.setSpeedFrameMom(speedFrameMom);
		videoPartMemento.setOriginatorMark(originatorMark);
		videoPartMemento.setVideoPartFiltersMemento(videoPartFilters.createMemento());
		if(headTransition != null){	//save
			videoPartMemento.setHeadVideoTransitionMemento(headTransition.createMemento());
		}
		//save currentAnime
		if(videoAnimBuilder != null)
			videoPartMemento.setVideoAnimBuilderType(VideoAnimBuilder.GetAnimBuilderType(videoAnimBuilder.getClass()));
		else 
			videoPartMemento.setVideoAnimBuilderType(VideoAnimBuilderType.NONE);
		videoPartMemento.setScaleCrop(scaleCrop);
		videoPartMemento.setTranslateXCrop(translateXCrop);
		videoPartMemento.setTranslateYCrop(translateYCrop);
		videoPartMemento.setRotateZCrop(rotateZCrop);
		videoPartMemento.setRotateXCrop(rotateXCrop);
		videoPartMemento.setRotateYCrop(rotateYCrop);
		videoPartMemento.setTranslateXVideo(translateXVideo);
		videoPartMemento.setTranslateYVideo(translateYVideo);
		videoPartMemento.setScaleVideo(scaleVideo);
		videoPartMemento.setRotateVideo(rotateVideo);
		// A zero volume is written as -1 because restoreFromMemento reads a stored 0 as the
		// default volume 1. Without this, a muted part would be restored at full volume.
		if(audioVolume == 0){
			//save -1
			videoPartMemento.setAudioVolume(-1);
		}else{
			//save audioVolume
			videoPartMemento.setAudioVolume(audioVolume);
		}
		// Zero is written as -1 because restoreFromMemento replaces a stored 0 with
		// playSpeedMultiple.
		if(audioSpeed == 0){
			//save -1
			videoPartMemento.setAudioSpeed(-1);
		}else{
			//save audioSpeed
			videoPartMemento.setAudioSpeed(audioSpeed);
		}
		
		return videoPartMemento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento objMemento) {
		// Any memento of another type is ignored and leaves this part unchanged.
		if (objMemento instanceof VideoPartMemento) {
			VideoPartMemento memento = (VideoPartMemento) objMemento;
			
			this.frameWaitTime = memento.getFrameWaitTime();
			
			this.frameRate = memento.getFrameRate();
			this.playSpeedMultiple = memento.getPlaySpeedMultiple();
			this.aloneFilter = memento.isAloneFilter();
			this.rotate = memento.getRotate();
			this.mirror = memento.isMirror();
			this.flip = memento.isFlip();
			this.startFrameIndex = memento.getStartFrameIndex();
			this.endFrameIndex = memento.getEndFrameIndex();
			this.speedFrameMom = memento.getSpeedFrameMom();
			this.originatorMark = memento.getOriginatorMark();
			
			this.scaleCrop = memento.getScaleCrop();
			this.translateXCrop = memento.getTranslateXCrop();
			this.translateYCrop = memento.getTranslateYCrop();
			this.rotateZCrop = memento.getRotateZCrop();
			this.rotateXCrop = memento.getRotateXCrop();
			this.rotateYCrop = memento.getRotateYCrop();
			
			this.translateXVideo = memento.getTranslateXVideo();
			this.translateYVideo = memento.getTranslateYVideo();
			this.scaleVideo = memento.getScaleVideo();
			this.rotateVideo = memento.getRotateVideo();
			
			if(this.scaleCrop == 0){
				this.scaleCrop = 1;
			}
			if(this.scaleVideo == 0){
				this.scaleVideo = 1;
			}
			this.audioVolume = memento.getAudioVolume();
			this.audioSpeed = memento.getAudioSpeed();
			
			if(audioVolume == 0f){
				this.audioVolume = 1;
			}else if(audioVolume == -1f){
				this.audioVolume = 0;
			}
			if(audioSpeed ==0f){
				this.audioSpeed = playSpeedMultiple;
			}else if(audioSpeed ==-1f){
				this.audioSpeed = 0;
			}
			// The speed is clamped to the range 1/max to max of the source. For example, with a
			// maximum of 4, a stored 8 becomes 4 and a stored 0.1 becomes 0.25. When clamping
			// happens, the audio speed, wait time and frame rate are recomputed from the source's
			// own values.
			boolean sync_done = false;
			if(this.playSpeedMultiple > videoSource.getMaxSpeedMultiple()){
				sync_done = true;
				this.playSpeedMultiple = videoSource.getMaxSpeedMultiple();
			}else if(this.playSpeedMultiple < 1f / videoSource.getMaxSpeedMultiple()){
				sync_done = true;
				this.playSpeedMultiple = 1f / videoSource.getMaxSpeedMultiple();
			}
			if(sync_done){
				this.audioSpeed = this.playSpeedMultiple;
				this.frameWaitTime = videoSource.getFrameDurationMs() / playSpeedMultiple;
				this.frameRate = videoSource.getFrameRate() / playSpeedMultiple;
			}
			//restore resets startFrameIndex endFrameIndex lengthInTime
			setFrameRange(startFrameIndex, endFrameIndex);
			videoPartFilters.restoreFromMemento(memento.getVideoPartFiltersMemento());
				
			if(memento.getHeadVideoTransitionMemento() != null){	//restore
				headTransition = new VideoTransition();
				headTransition.restoreFromMemento(memento.getHeadVideoTransitionMemento());
			}
			//restore anime
			if(memento.getVideoAnimBuilderType() != null)
				videoAnimBuilder = VideoAnimBuilder.CreateAnimBuilderByType(memento.getVideoAnimBuilderType());
			if(videoAnimBuilder != null)
				videoAnimBuilder.builder(this);
		}
	}

	public synchronized VideoSource getVideoSource() {
		return videoSource;
	}

	/**
	 * Source milliseconds = startFrameIndex × the source frame duration + time × speed, rounded
	 * and floored at 0. For example, start frame 90 at 33.33 ms with time 1000 at speed 2 gives
	 * 3000 + 2000 = 5000.
	 */
	public long getSourceTime(long time) {
		long re = Math.round(startFrameIndex * videoSource.getFrameDurationMs() + time * playSpeedMultiple);
		if(re < 0) 
			re = 0;
		return re;
	}

	public boolean checkAudioStatusChanges(){
		return videoSource.consumeAudioChanged();
	}
	
	public void configureAudioFilters(){
		videoSource.syncAudioTracks();
	}
	
	@Override
	public boolean seekFrameByTime(long time) {
		// The time is passed on as an offset inside the part, while seekAudioByTime first
		// subtracts startTime from a timeline time.
		return videoSource.seekVideo(getSourceTime(time));
	}

	@Override
	public boolean seekAudioByTime(long time) {
		return videoSource.seekAudio(getSourceTime(time - startTime));
	}
	
	/**
	 * This uses the same time conversion as seekAudioByTime but only asks the source whether audio
	 * needs syncing, without seeking.
	 */
	public boolean testSeekAudioByTime(long time){
		return videoSource.needsAudioSync(getSourceTime(time - startTime));
	}

	public boolean isSpeedPlaySkipFrame(int frame_index) {
		// With a modulus of 3, frames 1, 4, 7 and so on are reported as skipped, and no frame is
		// skipped while the value is -1.
		return speedFrameMom != -1 && frame_index % speedFrameMom == 1;
	}

	@Override
	public float getAudioVolume() {
		return audioVolume;
	}

	@Override
	public void setAudioVolume(float audioVolume) {
		this.audioVolume = audioVolume;
	}

	public float getAudioSpeed() {
		return audioSpeed;
	}

	public void setAudioSpeed(float audioSpeed) {
		this.audioSpeed = audioSpeed;
	}
	
	public void syncAudioSpeed() {
		videoSource.setAudioGain(audioSpeed);
	}
	
	public void syncAudioVolume() {
		videoSource.setAudioVolume(audioVolume);
	}
	
	/**
	 * Without a source this returns 1.
	 */
	public float getMaxSpeedMultiple(){
		if(videoSource != null){
			return videoSource.getMaxSpeedMultiple();
		}else{
			return 1;
		}
	}

	/**
	 * If either index is -1 the range is left unchanged. Otherwise setFrameRange clamps the end
	 * and recomputes the length, but startTime and endTime stay as they were.
	 */
	public void cutting(int startFrame, int endFrame) {
		if(startFrame == -1 || endFrame == -1){
			return;
		}
		this.startFrameIndex = startFrame;
		this.endFrameIndex = endFrame;
		setFrameRange(startFrame, endFrame);
	}
	
	/**
	 * 按时间分割成两个VideoPart
	 * 
	 * @param delTime
	 *            分割点的时间
	 * @return 分割出的后半段，不能分割时为null
	 */
	@Override
	public TimedItem splitByTime(long delTime) {
		// delTime is an offset from the part's start, rounded to whole frames. For example, at 40
		// ms per frame, 1000 gives 25, so 100..200 splits into 100..125 and 126..200. Nothing is
		// split, and null is returned, when the offset reaches the end index.
		VideoPart right = null;
		int delFrameIndex = (int) Math.round(delTime / frameWaitTime);
		if (startFrameIndex + delFrameIndex < endFrameIndex) {
			// The clone is made before this part is narrowed, so the right half copies the full
			// settings, including speed.
			right = clone();
			right.setFrameRange(startFrameIndex + delFrameIndex + 1, endFrameIndex);
			this.endFrameIndex = startFrameIndex + delFrameIndex;
			this.lengthInTime = frameWaitTime * getFrameLength();
			this.endTime = Math.round(startTime + lengthInTime);

			right.startTime = this.endTime;
			// This part's times are updated first. Items for which contains no longer holds are
			// then offered to the right half, which keeps only those its own contains accepts, so
			// an item neither half accepts is dropped from both.
			right.addFollowPartFromList(clearFollowPart());
		}
		return right;
	}
	
	/**
	 * This works the same way as splitByTime, but the offset is given directly in frames.
	 */
	public VideoPart split(long delFrameIndex) {
		VideoPart right = null;
		if (startFrameIndex + delFrameIndex < endFrameIndex) {
			right = clone();
			right.setFrameRange((int) (startFrameIndex + delFrameIndex + 1), endFrameIndex);
			this.endFrameIndex = (int) (startFrameIndex + delFrameIndex);
			this.lengthInTime = frameWaitTime * getFrameLength();
			this.endTime = Math.round(startTime + lengthInTime);
			right.startTime = this.endTime;
			right.addFollowPartFromList(clearFollowPart());
		}
		return right;
	}

	@Override
	public VideoPart clone() {
		// The copy gets an empty follow list, a new originatorMark, and no head transition, end
		// transition or animation builder.
		VideoPart videoPart = new VideoPart(videoSource, startFrameIndex, endFrameIndex);
		videoPart.startTime = startTime;
		videoPart.endTime = endTime;
		videoPart.aloneFilter = aloneFilter;
		// This call recomputes the frame rate, wait time, length and endTime from the source,
		// replacing the endTime copied above. The audioSpeed it sets is overwritten a few lines
		// below.
		videoPart.setPlaySpeedMultiple(playSpeedMultiple);
		videoPart.setMirror(mirror);
		videoPart.setFlip(flip);
		videoPart.setRotate(rotate);
		videoPart.setVideoPartFilters(videoPartFilters.clone());
		videoPart.setScaleCrop(scaleCrop);
		videoPart.setTranslateXCrop(translateXCrop);
		videoPart.setTranslateYCrop(translateYCrop);
		videoPart.setRotateZCrop(rotateZCrop);
		videoPart.setRotateXCrop(rotateXCrop);
		videoPart.setRotateYCrop(rotateYCrop);

		videoPart.scaleVideo = scaleVideo;
		videoPart.translateXVideo = translateXVideo;
		videoPart.translateYVideo = translateYVideo;
		videoPart.rotateVideo = rotateVideo;

		videoPart.setAudioVolume(audioVolume);
		videoPart.setAudioSpeed(audioSpeed);
		videoPart.endTransSeekFrameSum = endTransSeekFrameSum;
		return videoPart;
	}

	/**
	 * 添加跟随参数
	 * 
	 * @param item
	 */
	public void addFollowPart(TimedItem item) {
		// MediaPart items are ignored, and other items are appended without any duplicate check.
		if (item instanceof MediaPart) {

		} else {
			followList.add(item);
		}
	}

	/**
	 * 添加列表中开始时间落在本片段内的跟随参数
	 */
	private void addFollowPartFromList(List<TimedItem> items) {
		for (TimedItem item : items) {
			if (contains(item.getStartTime()) && !(item instanceof MediaPart)) {
				addFollowPart(item);
			}
		}
	}

	/**
	 * 清理跟随参数，并返回被清理的集合
	 * 
	 * @return
	 */
	private List<TimedItem> clearFollowPart() {
		// Removing through the iterator lets the loop delete items while it walks the list,
		// avoiding ConcurrentModificationException.
		Iterator<TimedItem> it = followList.iterator();
		List<TimedItem> rel = new ArrayList<TimedItem>();
		while (it.hasNext()) {
			TimedItem item = it.next();
			if (!contains(item.getStartTime())) {
				it.remove();
				rel.add(item);
			}
		}

		return rel;
	}

	public void delFollowPart(TimedItem item) {

		// Only the first matching entry is removed.
		if (followList.contains(item)) {
			followList.remove(item);
		}
	}

	public void postScaleVideo(float scale) {
		scaleVideo *= scale;
	}

	public void postTranslateXVideo(float dx) {

		translateXVideo += dx;
	}

	public void postTranslateYVideo(float dy) {

		translateYVideo += dy;
	}

	public void postRotateVideo(float delta) {
		rotateVideo += delta;
	}

	/**
	 * The crop can be zoomed in but never out below the neutral scale of 1.
	 */
	public void postScaleCrop(float scale) {
		scaleCrop *= scale;
		if (scaleCrop < 1) {
			scaleCrop = 1;
		}
	}

	public void postTranslateXCrop(float dx) {

		translateXCrop += dx;
	}

	public void postTranslateYCrop(float dy) {

		translateYCrop += dy;
	}

	public float getScaleVideo() {
		return scaleVideo;
	}

	public float getTranslateXVideo() {
		return translateXVideo;
	}

	public float getTranslateYVideo() {
		return translateYVideo;
	}

	public float getRotateVideo() {
		return rotateVideo;
	}

	public float getScaleCrop() {
		return scaleCrop;
	}

	public float getTranslateXCrop() {
		return translateXCrop;
	}

	public float getTranslateYCrop() {
		return translateYCrop;
	}

	public int getFollowPartSize() {
		return followList.size();
	}

	public TimedItem getFollowPartByIndex(int index) {

		// An index out of range returns null instead of throwing.
		if (index >= 0 && index < followList.size()) {
			return followList.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Only the reference changes. Frame rate, wait time, range and length keep the values computed
	 * from the old source.
	 */
	public void replaceVideoSource(VideoSource newVideoSource) {
		this.videoSource = newVideoSource;
	}

	@Override
	public double getLengthInTime() {
		return lengthInTime;
	}

	/**
	 * The play time is forwarded only when an animation builder is attached.
	 */
	public void setCurrentPlayTime(long currentPlayTime) {
		if (videoAnimBuilder != null) {
			videoAnimBuilder.setCurrentPlayTime(currentPlayTime);
		}
	}
	
	@Override
	public long getOriginatorMark() {
		return originatorMark;
	}
	
	public float getRotateYCrop() {
		return rotateYCrop;
	}

	public void setRotateYCrop(float rotateYCrop) {
		this.rotateYCrop = rotateYCrop;
	}

	public float getRotateXCrop() {
		return rotateXCrop;
	}

	public void setRotateXCrop(float rotateXCrop) {
		this.rotateXCrop = rotateXCrop;
	}

	public float getRotateZCrop() {
		return rotateZCrop;
	}

	public void setRotateZCrop(float rotateZCrop) {
		this.rotateZCrop = rotateZCrop;
	}

	public void setTranslateYCrop(float translateYCrop) {
		this.translateYCrop = translateYCrop;
	}

	public void setTranslateXCrop(float translateXCrop) {
		this.translateXCrop = translateXCrop;
	}

	public void setScaleVideo(float scaleVideo) {
		this.scaleVideo = scaleVideo;
	}

	
	public synchronized void setScaleCrop(float scale) {
		this.scaleCrop = scale;
	}
	
	/**
	 * 设置结束转场
	 */
	public void setEndTransition(VideoTransition endTransition, boolean increase_end_range) {
		this.endTransition = endTransition;
		// The frames trimmed for the previous end transition are added back first, so repeated
		// calls don't keep shrinking the range. For example, at 40 ms per frame a 1000 ms
		// transition trims 25 frames, taking end 300 to 275, and a later call with null restores
		// 300.
		endFrameIndex += endTransSeekFrameSum;
		if(increase_end_range){
			if(endTransition != null){
				// Integer truncation means a transition shorter than one frame trims nothing.
				endTransSeekFrameSum = (int) (endTransition.getDuration() / getFrameWaitTime());
			}else{
				endTransSeekFrameSum = 0;
			}
			
		}else{
			endTransSeekFrameSum = 0;
		}
		
		// setFrameRange also clamps the end index to the source's frame count and recomputes
		// lengthInTime.
		setFrameRange(startFrameIndex, endFrameIndex - endTransSeekFrameSum);
	}
	
	public VideoTransition getEndTransition() {
		return endTransition;
	}
	
	public VideoTransition getHeadTransition() {
		return headTransition;
	}
	
	public void setHeadTransition(VideoTransition headTransition) {
		this.headTransition = headTransition;
	}

	/**
	 * 获取单帧等待时间
	 * @return
	 */
	public double getFrameWaitTime() {
		return frameWaitTime;
	}

	public long getMinTime() {
		return minTime;
	}

}
