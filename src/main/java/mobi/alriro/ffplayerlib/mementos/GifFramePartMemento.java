package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved gif frame decoration: the frame state plus the path of its gif.
 */
public class GifFramePartMemento extends FramePartMemento {

	/**
	 * Changing this value makes drafts saved with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String gifPath;

	public String getGifPath() {
		return gifPath;
	}

	public void setGifPath(String gifPath) {
		this.gifPath = gifPath;
	}
}
