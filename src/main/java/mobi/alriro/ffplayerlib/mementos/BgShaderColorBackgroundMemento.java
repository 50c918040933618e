/*
 * A background memento that holds three optional colors, start, center and end, all null by
 * default. createBackgroundRes returns a new BgShaderColorImageRes from its no-argument
 * constructor, and this method passes none of the colors or base fields to it.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;

public class BgShaderColorBackgroundMemento extends BackgroundMemento {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Boxed, so a color can stay null, which is kept apart from any int value, 0 included.
     */
    private Integer startColor = null;
    private Integer centerColor = null;
    private Integer endColor = null;
    
    public Integer getCenterColor() {
        return centerColor;
    }
    public void setCenterColor(Integer centerColor) {
        this.centerColor = centerColor;
    }
    public Integer getEndColor() {
        return endColor;
    }
    public void setEndColor(Integer endColor) {
        this.endColor = endColor;
    }
    public Integer getStartColor() {
        return startColor;
    }
    public void setStartColor(Integer startColor) {
        this.startColor = startColor;
    }
    @Override
    public BackgroundRes createBackgroundRes() {
        BgShaderColorImageRes	 imageRes =new  BgShaderColorImageRes();
        return imageRes;
    }
    
}
