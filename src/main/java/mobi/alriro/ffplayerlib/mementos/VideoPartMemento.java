/*
 * Holds a snapshot of one video segment's settings: its frame range and frame rate, playback
 * speed, rotation, mirror and flip flags, crop and video transforms, audio volume and speed, a
 * filters snapshot, a head transition snapshot and an animation type. The class has only fields
 * with plain getters and setters, so it keeps no rules between values, and every setter stores its
 * argument as given. Several fields start from non-zero defaults: playSpeedMultiple, scaleCrop,
 * scaleVideo, audioVolume and audioSpeed start at 1, and speedFrameMom starts at -1. A reader of a
 * snapshot that was never fully filled in gets these defaults, not zeros.
 */
package mobi.alriro.ffplayerlib.mementos;

public class VideoPartMemento extends ObjectMemento {

	/**
	 * Java serialization checks this value, so changing it makes previously serialized snapshots
	 * fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The start and end indices are stored independently, and nothing checks that the start is not
	 * past the end.
	 */
	private int startFrameIndex;
	private int endFrameIndex;
	private float frameRate;
	/**
	 * Starts at 1, not the 0 a float field would otherwise get, so a snapshot whose speed was
	 * never set still holds 1.
	 */
	private float playSpeedMultiple = 1;
	private int rotate = 0;
	private double frameWaitTime;
	private boolean mirror;
	private boolean flip;
	/**
	 * Starts at -1, so code that reads it sees -1 until setSpeedFrameMom is called.
	 */
	private int speedFrameMom = -1;
	// 真实的矩阵移位旋转
	private float scaleCrop = 1f;

	/**
	 * The video scale starts at 1, as scaleCrop does.
	 */
	private float scaleVideo = 1f;

	private String videoSourcePath;
	
	/**
	 * These two fields are protected, unlike the others, so subclasses can read them directly.
	 * Both start at 1.
	 */
	protected float audioVolume = 1;
	protected float audioSpeed=1;

	/**
	 * Nested snapshots are held by reference, and the setters store whatever object is passed
	 * without copying it.
	 */
	private VideoPartFiltersMemento videoPartFiltersMemento;

	/**
	 * Stays null until setHeadVideoTransitionMemento is called.
	 */
	private VideoTransitionMemento headVideoTransitionMemento;

	/**
	 * The crop transform has x and y translation, three rotation axes and scaleCrop. The video
	 * transform has x and y translation, one rotation and scaleVideo.
	 */
	private float translateXCrop;

	private float translateYCrop;

	private float translateXVideo;

	private float translateYVideo;

	private float rotateXCrop;
	private float rotateYCrop;
	private float rotateZCrop;
	private float rotateVideo;
	/**
	 * Null until set, since the field has no initializer.
	 */
	private VideoAnimBuilderType videoAnimBuilderType;
	
	private boolean aloneFilter;

	public float getAudioSpeed() {
		return audioSpeed;
	}

	public float getAudioVolume() {
		return audioVolume;
	}

	public int getEndFrameIndex() {
		return endFrameIndex;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public double getFrameWaitTime() {
		return frameWaitTime;
	}

	public VideoTransitionMemento getHeadVideoTransitionMemento() {
		return headVideoTransitionMemento;
	}

	public float getPlaySpeedMultiple() {
		return playSpeedMultiple;
	}

	public int getRotate() {
		return rotate;
	}

	public float getRotateVideo() {
		return rotateVideo;
	}

	public float getRotateXCrop() {
		return rotateXCrop;
	}

	public float getRotateYCrop() {
		return rotateYCrop;
	}

	public float getRotateZCrop() {
		return rotateZCrop;
	}

	public float getScaleCrop() {
		return scaleCrop;
	}

	public float getScaleVideo() {
		return scaleVideo;
	}

	public int getSpeedFrameMom() {
		return speedFrameMom;
	}

	public int getStartFrameIndex() {
		return startFrameIndex;
	}

	public float getTranslateXCrop() {
		return translateXCrop;
	}

	public float getTranslateXVideo() {
		return translateXVideo;
	}

	public float getTranslateYCrop() {
		return translateYCrop;
	}

	public float getTranslateYVideo() {
		return translateYVideo;
	}

	public VideoAnimBuilderType getVideoAnimBuilderType() {
		return videoAnimBuilderType;
	}

	public VideoPartFiltersMemento getVideoPartFiltersMemento() {
		return videoPartFiltersMemento;
	}

	public String getVideoSourcePath() {
		return videoSourcePath;
	}

	public boolean isAloneFilter() {
		return aloneFilter;
	}

	public boolean isFlip() {
		return flip;
	}

	public boolean isMirror() {
		return mirror;
	}

	public void setAloneFilter(boolean aloneFilter) {
		this.aloneFilter = aloneFilter;
	}

	public void setAudioSpeed(float audioSpeed) {
		this.audioSpeed = audioSpeed;
	}

	public void setAudioVolume(float audioVolume) {
		this.audioVolume = audioVolume;
	}

	/**
	 * No ordering check against startFrameIndex is made here or in setStartFrameIndex.
	 */
	public void setEndFrameIndex(int endFrameIndex) {
		this.endFrameIndex = endFrameIndex;
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * Kept as a double, while frameRate is a float, so the setter keeps full double precision.
	 */
	public void setFrameWaitTime(double frameWaitTime) {
		this.frameWaitTime = frameWaitTime;
	}

	public void setHeadVideoTransitionMemento(VideoTransitionMemento headVideoTransitionMemento) {
		this.headVideoTransitionMemento = headVideoTransitionMemento;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	public void setPlaySpeedMultiple(float playSpeedMultiple) {
		this.playSpeedMultiple = playSpeedMultiple;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public void setRotateVideo(float rotateVideo) {
		this.rotateVideo = rotateVideo;
	}

	public void setRotateXCrop(float rotateXCrop) {
		this.rotateXCrop = rotateXCrop;
	}

	public void setRotateYCrop(float rotateYCrop) {
		this.rotateYCrop = rotateYCrop;
	}

	public void setRotateZCrop(float rotateZCrop) {
		this.rotateZCrop = rotateZCrop;
	}

	public void setScaleCrop(float scaleCrop) {
		this.scaleCrop = scaleCrop;
	}

	public void setScaleVideo(float scaleVideo) {
		this.scaleVideo = scaleVideo;
	}

	public void setSpeedFrameMom(int speedFrameMom) {
		this.speedFrameMom = speedFrameMom;
	}

	public void setStartFrameIndex(int startFrameIndex) {
		this.startFrameIndex = startFrameIndex;
	}

	public void setTranslateXCrop(float translateXCrop) {
		this.translateXCrop = translateXCrop;
	}

	public void setTranslateXVideo(float translateXVideo) {
		this.translateXVideo = translateXVideo;
	}

	public void setTranslateYCrop(float translateYCrop) {
		this.translateYCrop = translateYCrop;
	}

	public void setTranslateYVideo(float translateYVideo) {
		this.translateYVideo = translateYVideo;
	}

	public void setVideoAnimBuilderType(VideoAnimBuilderType videoAnimBuilderType) {
		this.videoAnimBuilderType = videoAnimBuilderType;
	}

	public void setVideoPartFiltersMemento(VideoPartFiltersMemento videoPartFiltersMemento) {
		this.videoPartFiltersMemento = videoPartFiltersMemento;
	}

	public void setVideoSourcePath(String videoSourcePath) {
		this.videoSourcePath = videoSourcePath;
	}

}
