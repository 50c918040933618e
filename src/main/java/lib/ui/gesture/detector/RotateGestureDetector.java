/*
 * Tracks how the line from pointer 0 to pointer 1 turns during a two-finger gesture. When the
 * second finger lands, the starting angle is recorded. Each later move computes the change since
 * the previous move and calls the listener, which reads it through getRotationDelta. Any finger
 * lifting, or a cancel, stops tracking until the pointer count reaches two again.
 */
package lib.ui.gesture.detector;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line through the first two pointers and reports how far it turned since the last
 * move event.
 */
public class RotateGestureDetector {

    public interface RotateListener {
        boolean onRotate(RotateGestureDetector detector);
    }

    private final RotateListener listener;
    private boolean active;
    private float previousAngle;
    private float rotationDelta;

    public RotateGestureDetector(Context context, RotateListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    previousAngle = angle(event);
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    float angle = angle(event);
                    // The delta is wrapped into -180..180 so that crossing the atan2 seam reads as
                    // a small turn: a previous angle of 170 and a new one of -170 give 340, which
                    // becomes -20.
                    rotationDelta = previousAngle - angle;
                    if (rotationDelta > 180) {
                        rotationDelta -= 360;
                    } else if (rotationDelta < -180) {
                        rotationDelta += 360;
                    }
                    previousAngle = angle;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                break;
        }
        return true;
    }

    /** Degrees turned since the previous move, positive counter-clockwise on screen. */
    public float getRotationDelta() {
        return rotationDelta;
    }

    private static float angle(MotionEvent event) {
        // atan2 gives degrees in -180..180 for the vector from pointer 0 to pointer 1, in screen
        // coordinates.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
