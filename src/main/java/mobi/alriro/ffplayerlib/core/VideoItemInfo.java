package mobi.alriro.ffplayerlib.core;

/**
 * A video (or audio) file found in the media store, with its metadata. Passed between screens as
 * JSON through Gson.
 */
public class VideoItemInfo extends MediaItemInfo {

	private String title;
	private String album;
	private String artist;
	private String displayName;
	private String mimeType;
	private long size;
	private long duration;
	/**
	 * name, addedTime and video are not set by the constructor. They stay null or false until
	 * their setters run.
	 */
	private String name;
	private String addedTime;
	/**
	 * Separate from type, which the constructor always sets to VIDEO, so isVideo can be false for
	 * a VIDEO item.
	 */
	private boolean video;

	public VideoItemInfo(int id, String title, String album, String artist, String displayName,
			String mimeType, String path, long size, long duration) {
		super(id, path);
		this.type = VIDEO;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.size = size;
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Time the file was added, as a string of milliseconds.
	 */
	public String getAddedTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
