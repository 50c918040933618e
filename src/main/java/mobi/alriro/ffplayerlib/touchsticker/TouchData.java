/*
 * Serializable record of one touch sample: its time and x, y coordinates.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import java.io.Serializable;

public class TouchData implements Serializable {

    private static final long serialVersionUID = 1L;

    public long time;//时间
    public float x;//x
    public float y;//y

}
