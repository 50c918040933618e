/*
 * Stand-in for the tungdx media picker's thumbnail view (not on Maven Central): an ImageView that
 * lets subclasses draw over the image through a(Canvas), the shrunk name the code uses.
 */
package vn.tungdx.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PickerImageView extends ImageView {
    public PickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        a(canvas);
    }

    /** Draws over the image; nothing by default. */
    protected void a(Canvas canvas) {
    }
}
