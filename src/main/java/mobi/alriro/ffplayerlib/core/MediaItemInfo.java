/*
 * Holds a media item's id, path and type, which defaults to PHOTO.
 */
package mobi.alriro.ffplayerlib.core;

public class MediaItemInfo {

	protected int type = PHOTO;
	public final static int PHOTO = 1;
	public final static int VIDEO = 2;

	protected int id;
	protected String path;

	public MediaItemInfo() {
	}

	
	/**
	 * Equal only by path, ignoring id and type; a null path here throws NullPointerException, and
	 * any other object falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof MediaItemInfo) {
			MediaItemInfo item = (MediaItemInfo) o;
			return (path.equals(item.getPath()));
		}
		return super.equals(o);
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setType(int type) {
		this.type = type;
	}

	
	public MediaItemInfo(int id, String path) {
		super();
		this.id = id;
		this.path = path;
	}

}
