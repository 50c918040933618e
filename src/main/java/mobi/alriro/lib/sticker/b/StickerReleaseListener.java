package mobi.alriro.lib.sticker.b;

import mobi.alriro.lib.sticker.a.StickerItem;

/** A sticker callback told which sticker a finger was lifted over. */
public interface StickerReleaseListener {
	void a(StickerItem item);
}
