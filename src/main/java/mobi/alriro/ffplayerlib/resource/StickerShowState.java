/*
 * Records how a sticker is shown from a given start time, as a transform matrix plus a first flag,
 * and saves or restores that through a StickerShowStateMemento.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;

public class StickerShowState implements ObjectOriginator {

    public boolean first;

    public Matrix matrix;

    public long startTime;

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public StickerShowStateMemento createMemento() {
        StickerShowStateMemento memento = new StickerShowStateMemento();
        memento.setStartTime(startTime);
        // With a null matrix the memento gets no matrix values; otherwise the nine values are
        // copied out in row order.
        if (matrix != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            memento.setMatValues(values);
        }
        // first is always saved as false, whatever its current value.
        memento.setFirst(false);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        if (objectMemento instanceof StickerShowStateMemento) {
            StickerShowStateMemento memento = (StickerShowStateMemento) objectMemento;
            startTime = memento.getStartTime();
            first = memento.isFirst();
            // A new Matrix is built from the saved values, so the restored state does not share a
            // matrix object with the memento.
            matrix = new Matrix();
            matrix.setValues(memento.getMatValues());
        }
    }

    @Override
    public String toString() {
        return "StickerShowState{" +
                "startTime=" + startTime +
                '}';
    }

    @Override
    public StickerShowState clone() {
        StickerShowState clone = new StickerShowState();
        clone.first = first;
        // The matrix is copied so that edits to the clone's matrix leave this state unchanged.
        clone.matrix = new Matrix(matrix);
        clone.startTime = startTime;
        return clone;
    }

}
