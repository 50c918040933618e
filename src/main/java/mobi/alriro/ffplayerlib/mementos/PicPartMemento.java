/*
 * Holds the display settings of one picture part as a plain value object: a bitmap name, a uri, a
 * length in time, a frame wait time, a scale, a rotation and mirror and flip flags. Each getter
 * and setter reads or writes its field directly, with no range checks or conversion.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * 画面状態に関するデータを管理します
 */
public class PicPartMemento extends ObjectMemento {


    /**
     * Fixed stream version used when instances of this class are written or read by Java
     * serialization.
     */
    private static final long serialVersionUID = 1L;

    private long lengthInTime;
    private String bmpName;
    /**
     * Defaults that hold until a setter runs: a frame wait time of 50, a scale of 1.0 (unscaled)
     * and a rotation of 0.
     */
    private double frameWaitTime = 50;
    private float scale = 1.0f;
    private int rotate = 0;
    private boolean mirror;
    private boolean flip;
    private String uri;


    public String getBmpName() {
        return bmpName;
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public long getLengthInTime() {
        return lengthInTime;
    }

    public int getRotate() {
        return rotate;
    }

    public float getScale() {
        return scale;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFlip() {
        return flip;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setBmpName(String bmpName) {
        this.bmpName = bmpName;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }


}
