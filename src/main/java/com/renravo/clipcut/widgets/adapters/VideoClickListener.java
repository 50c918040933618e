/*
 * Receives the video item a user taps in the video grid.
 */
package com.renravo.clipcut.widgets.adapters;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;

public interface VideoClickListener {
    public void onVideoSelected(VideoItemInfo video);
}
