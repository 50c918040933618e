package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Play events of a VideoPlayer, posted on the thread that created it.
 */
public interface PlayCallback {
    void start();

    void pause();

    void resumePlay();

    void stop();

    /**
     * Progress over the whole project, 0 to 1000.
     */
    void playProgress(int progress);

    /**
     * The play position, with a text form of it ready for display.
     */
    void playTime(long time, String timeText);

    void playTimeInPart(int partIndex, double timeInPart);

    void updatePartAnims(VideoPart part);
}
