/*
 * Supplies shadow choices by index in three groups, all built in the constructor. First come
 * fourteen BLUR entries, each with an asset icon and a color, then one NONE entry, then one COLOR
 * entry per value in colors. With the 21 values shown, getCount is 14 + 1 + 21 = 36, and the NONE
 * entry sits at position 14. Callers that pick by position depend on this order, so inserting or
 * removing an entry shifts every later index.
 */
package mobi.alriro.animtext.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class ShadowColorManager implements WBManager {
    /**
     * Parsed once per manager and appended after the NONE entry, so colors[i] sits at position 15
     * + i; for example, colors[0] is at position 15.
     */
    int[] colors = new int[]{
            Color.parseColor("#FFFFFF"), Color.parseColor("#FFA200"), Color.parseColor("#FF6600"),
            Color.parseColor("#FF4200"), Color.parseColor("#EE2714"), Color.parseColor("#6520E6"),
            Color.parseColor("#9A46F9"), Color.parseColor("#D35DFF"), Color.parseColor("#C62BFF"),
            Color.parseColor("#F56ADF"), Color.parseColor("#FF85DC"), Color.parseColor("#EE066D"),
            Color.parseColor("#C61362"),
            Color.parseColor("#1F9DFF"), Color.parseColor("#20EAFF"),
            Color.parseColor("#BFF35B"), Color.parseColor("#8AE64C"), Color.parseColor("#20B872"),
            Color.parseColor("#DEDEDE"), Color.parseColor("#101010"), Color.parseColor("#20B872")};

    private List<TextColorRes> resList = new ArrayList<TextColorRes>();

    public ShadowColorManager(Context context) {
        // Each BLUR entry pairs an asset icon with a color parsed from hex. Position k uses
        // img_text_light_(k+1), so position 0 uses img_text_light_01.
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_01.png", Color.parseColor("#1A1A1A"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_02.png", Color.parseColor("#FFFFFF"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_03.png", Color.parseColor("#FF07B8"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_04.png", Color.parseColor("#9000AE"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_05.png", Color.parseColor("#FFF800"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_06.png", Color.parseColor("#EAD638"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_07.png", Color.parseColor("#2DF297"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_08.png", Color.parseColor("#149900"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_09.png", Color.parseColor("#EE2714"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_10.png", Color.parseColor("#FF0000"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_11.png", Color.parseColor("#20EAFF"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_12.png", Color.parseColor("#00FFD3"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_13.png", Color.parseColor("#6520E6"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context, "animtext/shadow_color/img_text_light_14.png", Color.parseColor("#5A06F6"), TextColorRes.ColorType.BLUR));

        // The NONE entry stores -1 as its color, which as an ARGB int equals opaque white,
        // 0xFFFFFFFF, and it has no icon.
        resList.add(iniTextRes(context, null, -1, TextColorRes.ColorType.NONE));

        for (int i = 0; i < colors.length; i++) {
            resList.add(iniTextRes(context, null, colors[i], TextColorRes.ColorType.COLOR));
        }
    }

    /**
     * Every entry is marked with the asset location type, including those whose icon file name is
     * null.
     */
    private TextColorRes iniTextRes(Context context, String iconFileName, int color, TextColorRes.ColorType colorType) {
        TextColorRes res = new TextColorRes();
        res.setContext(context);
        res.setColorType(colorType);
        res.setColor(color);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int position) {
        // With the lists built above, position must be in 0 to 35, or IndexOutOfBoundsException is
        // thrown.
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
