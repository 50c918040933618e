package mobi.alriro.lib.instatextview.utils;

/**
 * Script checks for wrapping text.
 */
public class ArabicUtils {

	/** True when the text holds Chinese or Japanese characters, which wrap one by one. */
	public static boolean isChina(String text) {
		if (text == null) {
			return false;
		}
		// Stepping by code point checks characters outside the basic plane, such as rarer Han
		// ideographs, as whole characters.
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			Character.UnicodeScript script = Character.UnicodeScript.of(cp);
			if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
					|| script == Character.UnicodeScript.KATAKANA) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}
}
