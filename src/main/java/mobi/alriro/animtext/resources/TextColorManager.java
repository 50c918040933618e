/*
 * Builds one plain-colour resource for each entry of a fixed 27-colour palette, in array order,
 * and serves them by position. Lookup by name finds nothing: getRes by name always returns null
 * and isRes always returns false.
 */
package mobi.alriro.animtext.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * Text color choices, one plain color each, white first.
 */
public class TextColorManager implements WBManager {
    /**
     * Six-digit strings parse to fully opaque colours. Only the constructor reads this array, so
     * changing it after construction leaves the list as it was.
     */
    int[] colors = new int[]{
            Color.parseColor("#FFFFFF"), Color.parseColor("#FFA200"), Color.parseColor("#FF6600"),
            Color.parseColor("#FF4200"), Color.parseColor("#EE2714"), Color.parseColor("#6520E6"),
            Color.parseColor("#9A46F9"), Color.parseColor("#D35DFF"), Color.parseColor("#C62BFF"),
            Color.parseColor("#F56ADF"), Color.parseColor("#FF85DC"), Color.parseColor("#EE066D"),
            Color.parseColor("#C61362"), Color.parseColor("#0E32E5"), Color.parseColor("#1F9DFF"),
            Color.parseColor("#00C6FF"), Color.parseColor("#20EAFF"), Color.parseColor("#01FFED"),
            Color.parseColor("#01FFB4"), Color.parseColor("#1DEAAD"), Color.parseColor("#BFF35B"),
            Color.parseColor("#8AE64C"), Color.parseColor("#3CD559"), Color.parseColor("#20B872"),
            Color.parseColor("#F3F3F3"), Color.parseColor("#DEDEDE"), Color.parseColor("#101010")};

    private List<TextColorRes> resList = new ArrayList<TextColorRes>();

    public TextColorManager(Context context) {
        for (int color : colors) {
            TextColorRes res = new TextColorRes();
            res.setContext(context);
            res.setColorType(TextColorRes.ColorType.COLOR);
            res.setColor(color);
            resList.add(res);
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int position) {
        // Position 0 is the first palette entry. A position outside 0..26 makes the ArrayList
        // throw IndexOutOfBoundsException.
        return resList.get(position);
    }

    @Override
    public WBRes getRes(String resName) {
        return null;
    }

    @Override
    public boolean isRes(String resName) {
        return false;
    }
}
