/*
 * Stand-in for the tungdx media picker's selection listener (not on Maven Central), under the
 * shrunk name the code uses; the activity that hosts the gallery implements it.
 */
package vn.tungdx.mediapicker;

import java.util.List;

public interface c_2 {
    void onHasSelected(List<MediaItem> mediaSelectedList);
}
