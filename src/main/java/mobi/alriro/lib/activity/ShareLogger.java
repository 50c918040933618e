package mobi.alriro.lib.activity;

/**
 * Takes the events that the export code reports while it records a video.
 */
public interface ShareLogger {

    /**
     * Category, action and label of one event, as the caller passes them.
     */
    void logEvent(String category, String action, String label);
}
