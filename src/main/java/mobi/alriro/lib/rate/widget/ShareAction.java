package mobi.alriro.lib.rate.widget;

/**
 * Shares the app when the user picks it in the rate dialog.
 */
public interface ShareAction {
    /**
     * Called when share is picked. Nothing is returned to the dialog.
     */
    void share();
}
