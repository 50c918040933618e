package mobi.alriro.ffplayerlib.resource;

/**
 * Animated sticker played from a webp file.
 */
public class WebpStickerRes extends VideoStickerRes {
    /**
     * Path of the webp file, null until set.
     */
    private String webpPath;

    public String getWebpPath() {
        return webpPath;
    }

    public void setWebpPath(String webpPath) {
        this.webpPath = webpPath;
    }
}
