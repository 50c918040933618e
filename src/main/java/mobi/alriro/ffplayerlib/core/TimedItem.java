package mobi.alriro.ffplayerlib.core;

/**
 * An item placed on the project timeline between a start and an end time, in milliseconds.
 */
public interface TimedItem {
    long getStartTime();

    /**
     * Setting the start leaves the end where it is. Use move to shift the whole item.
     */
    void setStartTime(long startTime);

    long getEndTime();

    void setEndTime(long endTime);

    boolean contains(long time);

    /**
     * Shifts the item by the given offset.
     */
    void move(long offset);

    /**
     * Cuts the item at the given time; this keeps the head and the tail is returned, or null when
     * the time does not fall inside the item.
     */
    TimedItem splitByTime(long time);
}
