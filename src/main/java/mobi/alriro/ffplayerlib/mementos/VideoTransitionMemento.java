/*
 * Holds a snapshot of a video transition: its type, two icon paths and a duration. The fields have
 * plain getters and setters with no checks, and a static accessor exposes the serial version.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * 视频转场备忘录类
 * 
 */
public class VideoTransitionMemento extends ObjectMemento {
	private static final long serialVersionUID = 1L;
	// 转场类型
	private VideoTransitionType videoTransitionType;
	// 转场图标路径
	private String iconPath;

	/**
	 * This second icon path is stored next to iconPath, and both are kept as plain strings.
	 */
	private String selectIconPath;
	

	// 过场时间
	private long duration;

	public long getDuration() {
		return duration;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getSelectIconPath() {
		return selectIconPath;
	}

	public VideoTransitionType getVideoTransitionType() {
		return videoTransitionType;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setSelectIconPath(String selectIconPath) {
		this.selectIconPath = selectIconPath;
	}

	public void setVideoTransitionType(VideoTransitionType videoTransitionType) {
		this.videoTransitionType = videoTransitionType;
	}

	/**
	 * Always returns 1, the constant declared above.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	
}
