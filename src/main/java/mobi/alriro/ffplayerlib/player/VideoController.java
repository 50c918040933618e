package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Drives the preview of a project: starts its player and moves it to a chosen part.
 */
public class VideoController {
    private VideoProject project;
    private OESPlayView playView;
    private VideoPlayer player;

    public VideoController(VideoProject project, OESPlayView playView, VideoPlayer player) {
        this.project = project;
        this.playView = playView;
        this.player = player;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Starts (or resumes) playback once the player is prepared.
     */
    public void start() {
        // Does nothing until the player is prepared. The call is not queued.
        if (player != null && player.isPrepared()) {
            player.resume();
        }
    }

    /**
     * Seeks the player to the start of the given part and shows it; the listener, when given, is
     * told the part that was shown before and the selected one. Returns false when the part is not
     * in the project.
     */
    public boolean selectPart(VideoPart part, ChangePartListener listener) {
        // Fails without seeking when there is no player or the part is not in the project's list.
        if (player == null || part == null || !project.getVideoParts().contains(part)) {
            return false;
        }
        // Read before the seek, so the listener gets the part shown before the move.
        VideoPart previous = player.getCurrentPart();
        player.seekTime(part.getStartTime());
        // Makes the view draw again so it shows the new position.
        playView.requestRender();
        if (listener != null) {
            listener.onChange(previous, part);
        }
        return true;
    }
}
