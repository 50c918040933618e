package mobi.alriro.ffplayerlib.core;

/**
 * Play state shared by the players: the current frame of the current part, the frame interval,
 * and whether playback runs and its output is rendered.
 */
public abstract class PlayerBase {
    /**
     * Counts frames within the current part, not within the whole project.
     */
    protected int frameIndex;
    protected long frameIntervalMs;
    protected boolean playing;
    protected boolean rendering;

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    /**
     * Only sets the index. Nothing is decoded here.
     */
    public void seekFrame(int frame) {
        frameIndex = frame;
    }
}
