/*
 * Adapts AnimTextSticker for subtitles: it holds one fixed position instead of a touch path, marks
 * saved mementos as subtitles, and draws a border with only an edit button. It uses state
 * inherited from the parent, including touchPathMap, points, offset, paint, ctrlSize, btnEditRect
 * and drawEdit.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import mobi.alriro.animtext.mementos.AnimTextStickerMemento;

/**
 * 一个字幕的文字控件
 */
public class SubtitleTextSticker extends AnimTextSticker {

    public SubtitleTextSticker(Context context) {
        super(context);
    }

    @Override
    public AnimTextStickerMemento createMemento() {
        AnimTextStickerMemento memento = super.createMemento();
        memento.setSubtitle(true);
        return memento;
    }

    @Override
    public void addTouchPoint(float x, float y, long time) {
        // The map is cleared first and the point is always stored under key 0, ignoring time, so
        // the sticker keeps just its latest position.
        touchPathMap.clear();
        touchPathMap.put(0L, new PointF(x, y));
    }

    /**
     * The four corners of the box, padded by offset on every side, are written into points as x,y
     * pairs. They go clockwise from the top left and are mapped through matrix, so the border
     * follows any translation, rotation or scale. The edit button is a square ctrlSize across,
     * centred on the mapped top-right corner, points[2] and points[3].
     */
    protected void drawBorder(Canvas canvas, Matrix matrix, int w, int h) {
        points[0] = (-offset);
        points[1] = (-offset);
        points[2] = (w + offset);
        points[3] = (-offset);
        points[4] = (w + offset);
        points[5] = (h + offset);
        points[6] = (-offset);
        points[7] = (h + offset);
        matrix.mapPoints(points);
        canvas.drawLine(points[0], points[1], points[2], points[3], paint);
        canvas.drawLine(points[2], points[3], points[4], points[5], paint);
        canvas.drawLine(points[4], points[5], points[6], points[7], paint);
        canvas.drawLine(points[0], points[1], points[6], points[7], paint);
        btnEditRect.set((int) points[2] - (this.ctrlSize / 2), (int) points[3] - (this.ctrlSize / 2), (int) points[2] + (this.ctrlSize / 2), (int) points[3] + (this.ctrlSize / 2));
        drawEdit.setBounds(this.btnEditRect);
        drawEdit.draw(canvas);
    }

}
