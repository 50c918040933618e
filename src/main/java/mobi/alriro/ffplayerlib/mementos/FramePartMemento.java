/*
 * Holds a frame part's state: its FramePartType, frame width and height as floats, a start and end
 * time, a path, and phoneWidth as an int. All members are plain accessors.
 */
package mobi.alriro.ffplayerlib.mementos;

public class FramePartMemento extends ObjectMemento {
	
	private static final long serialVersionUID = 1L;
	private FramePartType framePartType;
	private float frameWidth;
	private float frameHeight;
	private long startTime;
	private long endTime;
	private String path;
	private int phoneWidth;
	public FramePartType getFramePartType() {
		return framePartType;
	}
	/**
	 * The parameter is named videoType but is stored as framePartType.
	 */
	public void setFramePartType(FramePartType videoType) {
		this.framePartType = videoType;
	}
	
	public float getFrameWidth() {
		return frameWidth;
	}
	public void setFrameWidth(float frameWidth) {
		this.frameWidth = frameWidth;
	}
	public float getFrameHeight() {
		return frameHeight;
	}
	public void setFrameHeight(float frameHeight) {
		this.frameHeight = frameHeight;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getPhoneWidth() {
		return phoneWidth;
	}
	public void setPhoneWidth(int phoneWidth) {
		this.phoneWidth = phoneWidth;
	}

}
