/*
 * Holds one H.264 (AVC) encoder, created on Lollipop and later, that is used only to ask whether a
 * frame size is supported. A static check that a media file contains a video track sits alongside
 * it. The encoder is created in the constructor and freed by release. After release, failed
 * creation or on older platforms, isSizeSupported2 returns false.
 */
package mobi.alriro.ffplayerlib.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

/**
 * Decide if the resolution is supported
 */

public class VideoEncoderHelper {

    private MediaCodec codec;

    public VideoEncoderHelper(){
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isSizeSupported2(int width,int heigth){
        boolean isSupport = false;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (codec != null) {
                    // The larger side is passed as width and the smaller as height, so 720x1280
                    // and 1280x720 are both checked as 1280x720. Any exception from the capability
                    // query leaves false.
                    isSupport = codec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().isSizeSupported(Math.max(width, heigth), Math.min(width, heigth));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isSupport;
    }

    /**
     * Whether the file that an encoder wrote reads back with a video track.
     */
    public static boolean hasVideoTrack(String path) {
        // Returns true at the first track whose MIME type starts with video/. Unreadable paths,
        // files with no tracks and audio-only files give false. The finally block releases the
        // extractor on every path, including the early return.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return false;
    }

    public void release(){
        try{
            if(codec!=null) {
                codec.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Cleared even if release threw, so a second call does nothing.
        codec = null;
    }
}
