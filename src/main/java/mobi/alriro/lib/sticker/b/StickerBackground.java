package mobi.alriro.lib.sticker.b;

import android.graphics.Canvas;

/**
 * The scene's background. a() and b() are the size a saved frame gets (height, width), d() and c()
 * the scene's own size (width, height); c(int) and b(int) take the scene's new width and height.
 */
public interface StickerBackground {
	void a(Canvas canvas);

	int a();

	int b();

	void b(int height);

	int c();

	void c(int width);

	int d();
}
