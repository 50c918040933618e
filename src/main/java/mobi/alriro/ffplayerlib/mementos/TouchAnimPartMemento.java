/*
 * Records one touch-driven animation part: its start, end and duration times, the animation type,
 * a canvas width and height, a screen width, the touch data list and a last-add time. It is a
 * plain holder with no logic of its own. Whoever fills it must keep the related values consistent,
 * since no setter checks or derives anything from the others.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.TouchData;

public class TouchAnimPartMemento extends ObjectMemento{
    private static final long serialVersionUID = 1L;

    private long startTime;
    private long endTime;
    /**
     * Set independently of startTime and endTime; nothing here computes one from the other two.
     */
    private long duration;
    private TouchStickerAnimType touchStickerAnimType;
    private float canvasWidth;
    private float canvasHeight;
    private float screenWidth;
    /**
     * Null until setTouchDataList is called. The list is kept by reference, so later changes the
     * caller makes to it show up here.
     */
    private List<TouchData> touchDataList;
    private long lastAddTime;


    public TouchAnimPartMemento() {
    }

    public float getCanvasHeight() {
        return canvasHeight;
    }

    public float getCanvasWidth() {
        return canvasWidth;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getLastAddTime() {
        return lastAddTime;
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public long getStartTime() {
        return startTime;
    }

    public List<TouchData> getTouchDataList() {
        return touchDataList;
    }

    public TouchStickerAnimType getTouchStickerAnimType() {
        return touchStickerAnimType;
    }

    public void setCanvasHeight(float canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setCanvasWidth(float canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLastAddTime(long lastAddTime) {
        this.lastAddTime = lastAddTime;
    }

    public void setScreenWidth(float screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTouchDataList(List<TouchData> touchDataList) {
        this.touchDataList = touchDataList;
    }

    public void setTouchStickerAnimType(TouchStickerAnimType touchStickerAnimType) {
        this.touchStickerAnimType = touchStickerAnimType;
    }
}
