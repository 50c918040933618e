package vn.tungdx.mediapicker;

import java.util.List;

/**
 * Stand-in for the tungdx media picker's selection listener (not on Maven Central), under the
 * shrunk name the code uses; the activity that hosts the gallery implements it.
 */
public interface c_2 {
    void onHasSelected(List<MediaItem> mediaSelectedList);
}
