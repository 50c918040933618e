/*
 * Serves as the abstract base for sticker snapshots. It records display flags, a start and end
 * time, a source file path with its location type, a touch type, the canvas size, and an ordered
 * list of show-state snapshots. Subclasses implement createVideoSticker to rebuild a live
 * VideoSticker from these fields. The setters store values as given, and nothing checks the time
 * window or the canvas size.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.resource.WBRes;

public abstract class VideoStickerMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;

	private boolean isShowCancel;

	private boolean isShowAnchor;

	private boolean isUseDottedBox;

	private long startTime;

	private long endTime;

	/**
	 * Protected so that subclasses can read the source path and location type directly inside
	 * createVideoSticker.
	 */
	protected String srcFilePath;

	protected WBRes.LocationType imageType;

	/**
	 * Defaults to IMAGE, so a snapshot whose touch type is never set restores as IMAGE and not as
	 * null.
	 */
	private VideoSticker.TouchType touchType = VideoSticker.TouchType.IMAGE;

	private int canvasWidth;

	private int canvasHeight;

	/**
	 * The list is created empty here, so addLocationMemento works without setup, and the getter
	 * returns this same list.
	 */
	private List<StickerShowStateMemento> locationMementos = new ArrayList<>();

	public VideoStickerMemento() {}

	/**
	 * Appends in call order and does not check for duplicates or null entries.
	 */
	public void addLocationMemento(StickerShowStateMemento mem) {
		locationMementos.add(mem);
	}

	public int getCanvasHeight() {
		return this.canvasHeight;
	}

	public int getCanvasWidth() {
		return this.canvasWidth;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public WBRes.LocationType getImageType() {
		return this.imageType;
	}

	/**
	 * Returns the live list, so callers that add to it or remove from it change this snapshot.
	 */
	public List<StickerShowStateMemento> getLocationMementos() {
		return locationMementos;
	}

	public String getSrcFilePath() {
		return this.srcFilePath;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public VideoSticker.TouchType getTouchType() {
		return this.touchType;
	}

	public boolean isShowAnchor() {
		return this.isShowAnchor;
	}

	public boolean isShowCancel() {
		return this.isShowCancel;
	}

	public boolean isUseDottedBox() {
		return this.isUseDottedBox;
	}

	public void setCanvasHeight(int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public void setCanvasWidth(int canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setImageType(WBRes.LocationType imageType) {
		this.imageType = imageType;
	}

	public void setShowAnchor(boolean isShowAnchor) {
		this.isShowAnchor = isShowAnchor;
	}

	public void setShowCancel(boolean isShowCancel) {
		this.isShowCancel = isShowCancel;
	}

	public void setSrcFilePath(String srcFilePath) {
		this.srcFilePath = srcFilePath;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTouchType(VideoSticker.TouchType touchType) {
		this.touchType = touchType;
	}

	public void setUseDottedBox(boolean isUseDottedBox) {
		this.isUseDottedBox = isUseDottedBox;
	}

	/**
	 * Each subclass decides how the stored fields become a sticker instance.
	 */
	public abstract VideoSticker createVideoSticker();

}
