/*
 * Supplies the border color choices by index. Position 0 is a NONE entry carrying white, followed
 * by one COLOR entry per value in colors, in array order. The list is built once in the
 * constructor, so getCount is colors.length + 1, which is 28 with the 27 values shown. Lookups by
 * name return null, and isRes returns false.
 */
package mobi.alriro.animtext.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BorderColorManager implements WBManager {
    /**
     * Parsed from hex strings each time a manager is created. colors[i] ends up at position i + 1;
     * for example, colors[0] is at position 1.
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

    public BorderColorManager(Context context) {

        resList.add(iniTextRes(context, null, Color.WHITE, TextColorRes.ColorType.NONE));

        for (int i = 0; i < colors.length; i++) {
            resList.add(iniTextRes(context, null, colors[i], TextColorRes.ColorType.COLOR));
        }
    }

    /**
     * Unlike ShadowColorManager, this builder sets no icon location type, and every entry is given
     * a null icon file name.
     */
    private TextColorRes iniTextRes(Context context, String iconFileName, int color, TextColorRes.ColorType colorType) {
        TextColorRes res = new TextColorRes();
        res.setContext(context);
        res.setColorType(colorType);
        res.setColor(color);
        res.setIconFileName(iconFileName);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int position) {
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
