package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.resource.WBImageRes;

/**
 * Base of the project backgrounds (colour, gradient, blur, image): an image resource whose state
 * is saved in a BackgroundMemento for drafts and undo.
 */
public abstract class BackgroundRes extends WBImageRes implements ObjectOriginator {
    /**
     * Whether the icon of the background is shown round.
     */
    protected boolean circle;

    /**
     * Only stores the flag. Nothing is redrawn here.
     */
    public void setCircle(boolean circle) {
        this.circle = circle;
    }
}
