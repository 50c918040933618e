package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter whose look depends on the output height in pixels.
 */
public interface FilterHeightChangeListener {
    /**
     * Height in pixels of the picture this filter draws into.
     */
    void setHeight(float height);
}
