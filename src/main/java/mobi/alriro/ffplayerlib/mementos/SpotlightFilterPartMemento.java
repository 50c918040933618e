package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved spotlight filter part: the filter range plus the interval between animation frames.
 */
public class SpotlightFilterPartMemento extends FilterPartMemento {

	/**
	 * Changing this value makes drafts saved with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private long intervalTime;

	public long getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}
}
