/*
 * Builds a video thumbnail of the given size. It grabs a MINI_KIND frame through ThumbnailUtils,
 * returns null when there is none, and center-crops that frame to width × height, recycling the
 * intermediate frame.
 */
package mobi.alriro.ffplayerlib.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class VideoThumbnailUtil {

    public static Bitmap createThumbnail(String filePath, int width, int height) {
        Bitmap oBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        if(oBitmap == null || oBitmap.isRecycled()){
            return null;
        }
        return ThumbnailUtils.extractThumbnail(oBitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
