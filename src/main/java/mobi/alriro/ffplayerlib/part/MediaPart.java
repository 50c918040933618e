/*
 * Base for timed media parts: keeps an inclusive start and end time and a per-instance id from a
 * class-wide counter, and leaves frame and audio seeking and cloning to subclasses.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

public abstract class MediaPart implements TimedItem, ObjectOriginator {
    /**
     * Shared by every subclass, so ids rise across all part types in creation order, starting at
     * 0.
     */
    protected static int createNumber = 0;
    protected int id;
    protected long startTime;
    protected long endTime;
    protected double lengthInTime;

    public MediaPart() {
        id = createNumber;
        createNumber++;
    }

    @Override
    public void setStartTime(long t) {
        startTime = t;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setEndTime(long t) {
        endTime = t;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean contains(long time) {
        // Both ends count: a part from 1000 to 2000 contains 1000 and 2000.
        return startTime <= time && time <= endTime;
    }

    /**
     * 根据时间seek视频
     */
    public abstract boolean seekFrameByTime(long time);

    /**
     * 根据时间seek音频
     */
    public abstract boolean seekAudioByTime(long time);

    /**
     * 获取当前帧是否在范围内
     */
    public abstract boolean containsByFrame(long playFrame);

    @Override
    public abstract MediaPart clone();

    public double getLengthInTime() {
        return lengthInTime;
    }

    @Override
    public String toString() {
        return "MediaPart_id=" + id;
    }

    /**
     * 将开始和结束时间平移offset
     */
    @Override
    public void move(long offset) {
        // e.g. move(500) on 1000-2000 gives 1500-2500; a negative offset shifts earlier.
        this.startTime += offset;
        this.endTime += offset;
    }
}
