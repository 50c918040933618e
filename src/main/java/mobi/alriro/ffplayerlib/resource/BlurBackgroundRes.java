/*
 * Background resource for a blurred background, holding a blur radius and an expand flag. Its
 * memento round-trip carries the name and blurRadius.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BlurBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 模糊背景资源
 */
public class BlurBackgroundRes extends BackgroundRes {

    /**
     * No setter exists in this class; the value changes only through restoreFromMemento.
     */
    private int blurRadius;


    /**
     * Not saved in the memento, so restoreFromMemento leaves it as it was.
     */
    private boolean isExpand;

    public int getBlurRadius() {
        return blurRadius;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public ObjectMemento createMemento() {
        BlurBackgroundMemento memento = new BlurBackgroundMemento();
        memento.setBlurRadius(blurRadius);
        memento.setName(getName());
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // A memento of another type is skipped, and name and radius stay as they are.
        if (objectMemento instanceof BlurBackgroundMemento) {
            BlurBackgroundMemento memento = (BlurBackgroundMemento) objectMemento;
            setName(memento.getName());
            blurRadius = memento.getBlurRadius();
        }
    }
}
