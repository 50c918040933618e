package mobi.alriro.ffplayerlib.core;

/**
 * Base of the media sources: how a source decodes its frames and how fast it can be played.
 */
public abstract class AudioSourceBase {
    /**
     * True when frames are decoded by the native grabber into byte planes; false when a hardware
     * decoder renders them into a texture.
     */
    protected boolean softDecoding = true;

    /**
     * Fastest play speed the source can decode; the slowest is its inverse.
     */
    protected float maxSpeedMultiple = 4f;

    public boolean isSoftDecoding() {
        return softDecoding;
    }

    public float getMaxSpeedMultiple() {
        return maxSpeedMultiple;
    }
}
