package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter that animates: it is told the play time, in milliseconds since its part started.
 */
public interface FilterTimeChangeListener {
    /**
     * Milliseconds since this filter's part started, passed as a float.
     */
    void setTime(float time);
}
