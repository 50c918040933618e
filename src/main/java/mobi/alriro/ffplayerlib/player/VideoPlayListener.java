/*
 * Implements every PlayCallback method with an empty body. A listener can extend it and override
 * only the events it handles; calls to the other methods return at once and do nothing.
 */
package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * A PlayCallback that ignores every event; listeners override the ones they need.
 */
public class VideoPlayListener implements PlayCallback {
    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resumePlay() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void playProgress(int progress) {
    }

    @Override
    public void playTime(long time, String timeText) {
    }

    @Override
    public void playTimeInPart(int partIndex, double timeInPart) {
    }

    @Override
    public void updatePartAnims(VideoPart part) {
    }
}
