/*
 * Holds a fixed table of ARGB colour ints. count is its length, and getColor reads one entry by
 * index with no check, so an index outside 0 to count - 1 throws.
 */
package mobi.alriro.lib.sysbackground.color;

/**
 * The fixed palette the colour galleries offer, addressed by index.
 */
public class SysColors {
	private static final int[] COLORS = {
			0xFFFFFFFF, 0xFF000000, 0xFF808080, 0xFFC0C0C0, 0xFF404040, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
			0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A,
			0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B, 0xFFB71C1C,
			0xFF880E4F, 0xFF4A148C, 0xFF1A237E, 0xFF01579B, 0xFF004D40, 0xFF1B5E20, 0xFFF57F17, 0xFFE65100,
			0xFFFFCDD2, 0xFFFFF9C4, 0xFFC8E6C9, 0xFFBBDEFB
	};

	public static final int count = COLORS.length;

	public static int getColor(int index) {
		return COLORS[index];
	}
}
