/*
 * Builds an animated WebP touch sticker from its own stored path, and returns null when the
 * sticker has no frame sequence holder.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

//跳动贴纸备忘录
public class TouchWebpVideoStickerMemento extends TouchVideoStickerMemento {
    private static final long serialVersionUID = 1L;

    /**
     * Separate from the inherited srcFilePath; only this field is passed to TouchWebpVideoSticker.
     */
    private String path;

    @Override
    public VideoSticker createVideoSticker() {
        TouchWebpVideoSticker videoSticker=new TouchWebpVideoSticker(AppContextHolder.appContext,path);
        if(videoSticker==null || videoSticker.getFrameSequenceHolder()==null){
            return null;
        }
        return videoSticker;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
