package mobi.alriro.lib.rate;

/**
 * Opens the app's way to send feedback when the user picks it in the rate dialog.
 */
public interface FeedbackListener {
    /**
     * Called when feedback is picked. Nothing is returned to the dialog.
     */
    void startFeedback();
}
