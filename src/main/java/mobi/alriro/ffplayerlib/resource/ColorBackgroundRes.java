/*
 * Solid-color background resource whose name and color can be saved to and restored from a
 * ColorBackgroundMemento.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Color;

import mobi.alriro.ffplayerlib.mementos.ColorBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class ColorBackgroundRes extends BackgroundRes {
    /**
     * Opaque white until it is set or restored.
     */
    private int color = Color.WHITE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public ObjectMemento createMemento() {
        ColorBackgroundMemento memento = new ColorBackgroundMemento();
        memento.setName(getName());
        memento.setColor(color);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // Only a ColorBackgroundMemento is applied; any other memento leaves name and color
        // untouched. The color field is written directly, not through setColor.
        if (objectMemento instanceof ColorBackgroundMemento) {
            ColorBackgroundMemento memento = (ColorBackgroundMemento) objectMemento;
            setName(memento.getName());
            color = memento.getColor();
        }
    }
}
