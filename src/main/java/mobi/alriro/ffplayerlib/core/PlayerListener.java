package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Part changes of a player, with the transitions between parts.
 */
public interface PlayerListener extends ChangePartListener {
    /**
     * A transition starts: part is the part that plays out under it.
     */
    void onPartSelected(VideoTransition transition, VideoPart part);

    /**
     * The transition has ended.
     */
    void onPartUpdated(VideoTransition transition);

    /**
     * Playback moved to the given time within the transition.
     */
    void onSeek(long time);
}
