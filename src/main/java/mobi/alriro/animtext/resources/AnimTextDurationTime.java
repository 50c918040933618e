/*
 * Callback interface whose single method receives a duration as a long.
 */
package mobi.alriro.animtext.resources;

public interface AnimTextDurationTime {
    void Duration(long time);
}
