package mobi.alriro.lib.sticker.b;

import mobi.alriro.lib.sticker.a.StickerItem;

/** Told what happens to the stickers of a StickerManager. */
public interface StickerCallback {
	void editButtonClicked();

	void noStickerSelected();

	void onDoubleClicked();

	void onImageDown(StickerItem item);

	void stickerSelected(StickerItem item);
}
