package mobi.alriro.lib.sticker.b;

/** A sticker callback that also hears the copy button. */
public interface CopyCallback {
	void c();
}
