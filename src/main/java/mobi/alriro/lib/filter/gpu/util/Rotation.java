package mobi.alriro.lib.filter.gpu.util;

/**
 * Clockwise turn applied to texture coordinates.
 */
public enum Rotation {
    /**
     * NORMAL has no case in getRotation and takes its default branch.
     */
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
