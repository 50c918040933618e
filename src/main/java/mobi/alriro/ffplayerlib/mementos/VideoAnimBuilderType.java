/*
 * Lists the clip animation kinds: NONE, four directional moves, and two zoom variants.
 */
package mobi.alriro.ffplayerlib.mementos;

public enum VideoAnimBuilderType {
    NONE,
    LEFT_TOP,
    LEFT,
    RIGHT_BOTTOM,
    RIGHT,
    ZOOM_BIG,
    ZOOM_MIN
}
