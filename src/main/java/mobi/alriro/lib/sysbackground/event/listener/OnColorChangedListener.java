/*
 * Callback that receives a colour value once one is chosen.
 */
package mobi.alriro.lib.sysbackground.event.listener;

public interface OnColorChangedListener {
	void onColorChanged(int color);
}
