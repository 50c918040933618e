/*
 * A track view that keeps only a bare video track and a reference to the last timed item added, so
 * the end of that item can be moved while recording. createVideoTrack builds a video track with no
 * cover. addTimedItemTrack remembers both the item and the track the base class returns for it.
 * setTrackEndTime then writes the new end time to the item and updates the track's time, layout
 * and drawing. Most other creation hooks return null and most drawing and selection hooks do
 * nothing, which leaves selection, editing and custom drawing out of this view. reset drops the
 * tracks and both references.
 */
package com.renravo.clipcut.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.MultipleTracksView;
import mobi.alriro.videotracks.TrackController;
import mobi.alriro.videotracks.clips.AudioEffectTrackView;
import mobi.alriro.videotracks.clips.TrackItem;
import mobi.alriro.videotracks.clips.VideoTrack;
import mobi.alriro.videotracks.clips.VideoTrackItem;
import mobi.alriro.videotracks.layout.TrackLayout;

public class RecorderMultipleTracksView extends MultipleTracksView {
    /**
     * The last item passed to addTimedItemTrack; setTrackEndTime changes its end time.
     */
    private TimedItem sourcePart;
    /**
     * The track the base class returned for sourcePart; null until one has been added.
     */
    private TrackItem track;
    public RecorderMultipleTracksView(Context context) {
        super(context);
    }

    public RecorderMultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears both references too, so a later setTrackEndTime does nothing until a new item is
     * added.
     */
    public void reset() {
        tracks.clear();
        sourcePart = null;
        track = null;
    }

    @Override
    protected VideoTrack createVideoTrack(VideoPart videoPart) {
        // Returns no cover item, and the cover width is set to 0 below, so the track lays out with
        // no cover space.
        VideoTrack vt=new VideoTrack() {
            @Override
            protected VideoTrackItem createCover() {
                return null;
            }
        };

        // Scale and video part have to be set before updateLayout so the layout uses the current
        // time base.
        vt.setAnchor(this.trackScale);
        vt.setVideoPart(videoPart, this.timeBase);
        vt.setCoverWidth(0);
        vt.updateLayout();

        return vt;
    }

    @Override
    public TrackItem addTimedItemTrack(TimedItem part) {
        // Stored before the base call so the reference is already set while the track is being
        // built.
        this.sourcePart =part;
        track = super.addTimedItemTrack(part);
        return track;
    }

    @Override
    protected float getVideoTrackTopPadding() {
        // A fixed 67 dp gap above the video track, converted to pixels for the device.
        return DisplayUtil.dip2px(getContext(), 67.0F);
    }

    /**
     * Does nothing until addTimedItemTrack has stored a non-null track. After that the end time is
     * set on the item first, so updateTrackTime and relayoutTrack read the new value before the
     * view redraws.
     */
    public void setTrackEndTime(long time) {
        if (sourcePart != null && track != null) {
            sourcePart.setEndTime(time);
            updateTrackTime(track);
            relayoutTrack(track);
            invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected TrackItem createTimedItemTrack(TimedItem part) {
        return null;
    }

    @Override
    protected void updateVideoTrack(VideoTrack videoTrack, float position) {

    }

    /**
     * Left empty, so no extra track drawing happens here beyond what the base class's draw does.
     */
    @Override
    protected void drawTracks(Canvas canvas) {

    }

    @Override
    protected TrackItem createAnimTextTrack(AnimTextSticker part) {
        return null;
    }

    @Override
    protected void onTracksChanged() {

    }

    @Override
    public void refreshTracks() {

    }

    @Override
    protected void clearSelection() {

    }

    @Override
    public void selectTrack(TrackItem from) {

    }

    /**
     * No controller is created, so this view offers no drag or trim handling of its own.
     */
    @Override
    protected TrackController createTrackController() {
        return null;
    }

    @Override
    protected TrackLayout createTrackLayout(List<TrackItem> from) {
        return null;
    }

    @Override
    protected AudioEffectTrackView createAudioEffectTrack(AudioEffectPart part) {
        return null;
    }

    @Override
    protected TrackItem createAudioTrack(AudioPart part) {
        return null;
    }

     @Override
    protected TrackItem createStickerTrack(VideoSticker sticker) {
        return null;
    }
    @Override
    public void setVideoProject(VideoProject videoProject) {
        super.setVideoProject(videoProject);
    }

    @Override
    protected List<TrackItem> getAllTrackList() {
        return super.getAllTrackList();
    }
}
