package mobi.alriro.ffplayerlib.resource;

/**
 * Animated sticker played from a gif file.
 */
public class GifStickerRes extends VideoStickerRes {
    /**
     * Path of the gif file, null until set.
     */
    private String gifPath;

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }
}
