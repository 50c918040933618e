/*
 * Resource entry holding one color int and a ColorType. The color managers use the type to mark
 * each entry as NONE, plain COLOR or BLUR, even where two entries share the same color value.
 */
package mobi.alriro.animtext.resources;

import mobi.alriro.lib.resource.WBRes;

public class TextColorRes extends WBRes {

    private int color;
    private ColorType colorType;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ColorType getColorType() {
        return colorType;
    }

    public void setColorType(ColorType colorType) {
        this.colorType = colorType;
    }

    public enum ColorType {
        NONE, COLOR, BLUR

    }

}
