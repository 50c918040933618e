package mobi.alriro.lib.instatextview.resource;

import android.content.Context;
import android.graphics.Typeface;

import mobi.alriro.lib.resource.WBRes;

/**
 * A font: an asset or file path, or an empty path for the system default.
 */
public class FontRes extends WBRes {
	private String fontFileName;
	private WBRes.LocationType locationType;
	private int textAddHeight;

	public void setFontFileName(String fontFileName) {
		this.fontFileName = fontFileName;
	}

	public void setLocationType(WBRes.LocationType locationType) {
		this.locationType = locationType;
	}

	public void setTextAddHeight(int textAddHeight) {
		this.textAddHeight = textAddHeight;
	}

	/** Loads the typeface; a missing or unreadable font gives the default one. */
	public Typeface getFontTypeface(Context context) {
		// A null or empty path gives the system default without reading anything.
		if (fontFileName == null || fontFileName.length() == 0) {
			return Typeface.DEFAULT;
		}
		try {
			// Only ASSERT reads from the app's assets. Any other location type, or null, is taken
			// as a file path.
			if (locationType == WBRes.LocationType.ASSERT) {
				return Typeface.createFromAsset(context.getAssets(), fontFileName);
			}
			return Typeface.createFromFile(fontFileName);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return Typeface.DEFAULT;
		}
	}
}
