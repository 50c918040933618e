/*
 * Gives each image part of a project an alternating zoom: an even project index zooms in, an odd
 * one zooms out, and other parts are left unchanged. The parity counts every part, so two image
 * parts with one video part between them both zoom in.
 */
package mobi.alriro.ffplayerlib.videoanims;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class VideoAnimTheme {

    public static void builderAnims(VideoProject videoProject){
        VideoAnimBuilder videoAnimBuilder;
        for (int i = 0; i < videoProject.getVideoCount(); i++) {
            VideoPart videoPart = videoProject.getVideoPart(i);
            if (videoPart instanceof ImageVideoPart) {
                if (i % 2 == 0) {
                    videoAnimBuilder = new ZoomBigAnimBuilder();
                } else {
                    videoAnimBuilder = new ZoomMinAnimBuilder();
                }
                videoAnimBuilder.builder(videoPart);
                videoPart.setVideoAnimBuilder(videoAnimBuilder);
            }
        }
    }
}
