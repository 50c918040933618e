package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

/**
 * Saved state of an ObjectOriginator. Mementos are written into drafts with Java serialisation.
 */
public abstract class ObjectMemento implements Serializable {

	/**
	 * Changing this value makes drafts saved with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private long originatorMark;

	public long getOriginatorMark() {
		return originatorMark;
	}

	public void setOriginatorMark(long originatorMark) {
		this.originatorMark = originatorMark;
	}

	/**
	 * True when this memento was taken from the given live object, so that a restore can update
	 * that object in place.
	 */
	public boolean contains(ObjectOriginator originator) {
		// Never matches null. Two objects that share a mark both match.
		return originator != null && originator.getOriginatorMark() == originatorMark;
	}
}
