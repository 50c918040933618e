package mobi.alriro.lib.sticker.b;

/** A sticker callback told when a press selects a sticker. */
public interface StickerSelectListener {
	void d();
}
