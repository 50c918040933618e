package mobi.alriro.animtext;

import android.graphics.Typeface;

/**
 * The typeface of the text tools' own labels, set once by the application.
 */
public class UITextFont {
    /**
     * Null until the application sets it.
     */
    public static Typeface UIFont;
}
