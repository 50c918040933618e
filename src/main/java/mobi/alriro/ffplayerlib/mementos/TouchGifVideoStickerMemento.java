/*
 * Turns a stored GIF sticker description into a TouchGifVideoSticker. It decodes the GIF from a
 * file path for cached images, or from the app's assets otherwise, and returns null when decoding
 * yields nothing.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.resource.WBRes;

import pl.droidsonroids.gif.GifDrawable;

public class TouchGifVideoStickerMemento extends TouchVideoStickerMemento{
    private static final long serialVersionUID = 1L;
    @Override
    public VideoSticker createVideoSticker() {
        GifDrawable gifDrawable=null;
        try {
            // Only the CACHE location type reads srcFilePath as a file system path. Every other
            // type, including a null one, treats it as an asset name.
            if(getImageType()== WBRes.LocationType.CACHE){
                gifDrawable=new GifDrawable(srcFilePath);
            }else {
                // Needs AppContextHolder.appContext to be set. If it is missing, the failure is
                // caught below and the method returns null.
                gifDrawable=new GifDrawable( AppContextHolder.appContext.getResources().getAssets(),srcFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(gifDrawable==null){
            return null;
        }
        return new TouchGifVideoSticker(AppContextHolder.appContext, gifDrawable);
    }
}
