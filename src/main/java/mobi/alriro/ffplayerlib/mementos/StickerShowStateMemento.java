/*
 * Holds one sticker's display state: a start time, a first flag and an array of matrix values, all
 * stored and read through plain accessors with no checks.
 */
package mobi.alriro.ffplayerlib.mementos;

public class StickerShowStateMemento extends ObjectMemento{
    private static final long serialVersionUID = 1L;
    private long startTime;
    private boolean first;
    /**
     * Stored and returned by reference, so later writes to the array by either side change this
     * memento.
     */
    private float[] matValues;
    public StickerShowStateMemento() {
    }

    public float[] getMatValues() {
        return matValues;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setMatValues(float[] matValues) {
        this.matValues = matValues;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
