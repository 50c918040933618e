/*
 * Extends the audio part memento with an icon, given as a file name, a resource ID and a location
 * type, all settable on their own.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.lib.resource.WBRes;

public class AudioEffectPartMemento extends AudioPartMemento {

    protected String iconFileName;
    /**
     * The ID stays -1 until setIconID is called.
     */
    protected int iconID = -1;
    protected WBRes.LocationType iconType;

    public String getIconFileName() {
	return iconFileName;
    }

    public int getIconID() {
	return iconID;
    }

    public mobi.alriro.lib.resource.WBRes.LocationType getIconType() {
	return iconType;
    }

    public void setIconFileName(String iconFileName) {
	this.iconFileName = iconFileName;
    }

    public void setIconID(int iconID) {
	this.iconID = iconID;
    }

    public void setIconType(mobi.alriro.lib.resource.WBRes.LocationType iconType) {
	this.iconType = iconType;
    }

}
