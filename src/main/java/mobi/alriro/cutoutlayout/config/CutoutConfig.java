package mobi.alriro.cutoutlayout.config;

/**
 * Settings of the cutout screen.
 */
public class CutoutConfig {
    /** Leaves the shapes that are images rather than paths out of the shape list. */
    public static boolean skipImageShapes = false;
}
