/*
 * Filter resource that carries a blend source, given as an absolute file path or an assets path,
 * plus a color.
 */
package mobi.alriro.ffplayerlib.resource;

public class BlendFilterRes extends FilterRes {

    private String absolutePath;

    private String assetsPath;

    private int color;

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    /**
     * This getter and setColor override the ones in FilterRes, so for this type the color is read
     * from and written to this class's own field, not the parent's.
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
