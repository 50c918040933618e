package mobi.alriro.lib.sticker.b;

/** A sticker callback that also hears the copy button, as a duplicate request. */
public interface DuplicateCallback {
	void b();
}
