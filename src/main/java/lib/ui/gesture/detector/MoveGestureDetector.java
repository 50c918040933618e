/*
 * Turns touch events into one focus point, the mean x and y of the event's pointers, and calls the
 * listener once per down or move event. The listener reads the point through getFocusX and
 * getFocusY. Between gestures the focus keeps its last value.
 */
package lib.ui.gesture.detector;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports the focus point, the mean of all pointers, on each down and move event.
 */
public class MoveGestureDetector {

    public interface MoveListener {
        boolean onMove(MoveGestureDetector detector);
    }

    private final MoveListener listener;
    private float focusX;
    private float focusY;

    public MoveGestureDetector(Context context, MoveListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float sumX = 0;
            float sumY = 0;
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
            // Example: pointers at (0, 0) and (100, 50) give a focus of (50, 25).
            focusX = sumX / count;
            focusY = sumY / count;
            listener.onMove(this);
        }
        return true;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }
}
