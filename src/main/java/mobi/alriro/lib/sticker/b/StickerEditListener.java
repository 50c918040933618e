package mobi.alriro.lib.sticker.b;

import mobi.alriro.lib.sticker.a.StickerSprite;

/** A sticker callback told of presses on a sticker and of every lifted finger. */
public interface StickerEditListener {
	void a(StickerSprite sprite);

	void a();

	void e();
}
