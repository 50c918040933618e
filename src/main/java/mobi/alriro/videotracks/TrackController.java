package mobi.alriro.videotracks;

import android.view.MotionEvent;

/**
 * Takes the touches of a MultipleTracksView first; what it does not handle scrolls the timeline.
 */
public interface TrackController {
    boolean onTouchEvent(MotionEvent event);
}
