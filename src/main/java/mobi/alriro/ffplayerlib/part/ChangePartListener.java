/*
 * Callback that receives two video parts, a source and a changed part, through its single method.
 */
package mobi.alriro.ffplayerlib.part;

public interface ChangePartListener {
	void onChange(VideoPart source,VideoPart changed);
}
