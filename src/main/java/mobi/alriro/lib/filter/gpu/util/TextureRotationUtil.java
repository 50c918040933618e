package mobi.alriro.lib.filter.gpu.util;

/**
 * Texture coordinates for the four corners of GPUImageRenderer.CUBE (bottom-left, bottom-right,
 * top-left, top-right), with v = 0 at the first row of an uploaded bitmap.
 */
public class TextureRotationUtil {

    /**
     * v is 1 at the bottom corners, so a bitmap uploaded top row first shows upright.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtil() {
    }

    /**
     * A fresh array each call: the rotated corners, then u and/or v mirrored (u becomes 1 - u).
     */
    public static float[] getRotation(final Rotation rotation, final boolean flipHorizontal,
                                      final boolean flipVertical) {
        float[] source;
        switch (rotation) {
            case ROTATION_90:
                source = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                source = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                source = TEXTURE_ROTATED_270;
                break;
            default:
                source = TEXTURE_NO_ROTATION;
                break;
        }
        // Cloned so that mirroring never alters the shared static tables.
        float[] coords = source.clone();
        for (int i = 0; i < coords.length; i += 2) {
            // Even indices are u and odd ones v, mirrored after the rotation. For example, NORMAL
            // with flipVertical gives (0,0),(1,0),(0,1),(1,1).
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
