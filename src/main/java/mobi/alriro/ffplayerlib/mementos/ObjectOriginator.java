package mobi.alriro.ffplayerlib.mementos;

/**
 * An object whose state is saved in an ObjectMemento (for drafts and undo) and restored from it.
 */
public interface ObjectOriginator {
    ObjectMemento createMemento();

    /**
     * The memento may be of another subclass. MultipleFilter checks the type before reading its
     * own fields.
     */
    void restoreFromMemento(ObjectMemento memento);

    /**
     * A mark that ties a memento to the live object it was taken from.
     */
    long getOriginatorMark();
}
