/*
 * Callback contract that delivers horizontal and vertical zoom values separately.
 */
package mobi.alriro.lib.filter.gpu.effect;

public interface BgVideoScaleChangeListener {
    void onXScale(float xZoom);

    void onYScale(float yZoom);
}
