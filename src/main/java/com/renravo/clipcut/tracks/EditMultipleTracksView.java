/*
 * The create overrides choose a view for each kind of item and return null for kinds that get no
 * track; refreshTracks rebuilds the list from timeBase, keeping only items that got a track.
 * onTracksChanged builds a FilterTrackLayout over the list, and layoutTracks stacks its rows below
 * the lowest video track. selectedTrack and selectionTrack are always set together in selectTrack
 * and cleared together in clearSelection. The touch controller keeps the drag kind, pressed track
 * and press point for one gesture; while dragging it writes times straight into the selected item
 * and lays out again on each move, telling the listener only on release.
 */
package com.renravo.clipcut.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;


import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.MultipleTracksView;
import mobi.alriro.videotracks.TrackController;
import mobi.alriro.videotracks.clips.AudioEffectTrackView;
import mobi.alriro.videotracks.clips.EffectTrackView;
import mobi.alriro.videotracks.clips.HighlightedMusicTrackView;
import mobi.alriro.videotracks.clips.MusicTrackView;
import mobi.alriro.videotracks.clips.SelectionTrackView;
import mobi.alriro.videotracks.clips.StickerTrackView;
import mobi.alriro.videotracks.clips.TextTrackView;
import mobi.alriro.videotracks.clips.TrackItem;
import mobi.alriro.videotracks.clips.VideoTrack;
import mobi.alriro.videotracks.layout.FilterTrackLayout;
import mobi.alriro.videotracks.layout.TrackLayout;

/**
 * The editor's timeline: the video row and one track per text, sticker, effect, frame, touch
 * animation, music, sound effect and voice-over of the project, in rows that FilterTrackLayout
 * shares out. A tap selects an item (TracksListener.onClickPart); the selected item's handles
 * trim it and its body moves it, and the new time is reported through moveToTime.
 */
public class EditMultipleTracksView extends MultipleTracksView {
    /**
     * Gesture kinds: none, start handle, end handle, whole item.
     */
    private static final int DRAG_NONE = 0, DRAG_LEFT = 1, DRAG_RIGHT = 2, DRAG_BODY = 3;

    private TrackLayout trackLayout;
    private TrackItem selectedTrack;
    /** Shows the selected item's range over the video row. */
    private SelectionTrackView selectionTrack;

    public EditMultipleTracksView(Context context) {
        this(context, null);
    }

    public EditMultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected VideoTrack createVideoTrack(VideoPart videoPart) {
        VideoTrack track = new VideoTrack();
        track.setAnchor(trackScale);
        track.setVideoPart(videoPart, timeBase);
        track.updateLayout();
        return track;
    }

    @Override
    protected float getVideoTrackTopPadding() {
        return DisplayUtil.dip2px(getContext(), 8);
    }

    /** Held effects, frames and touch animations; music added as an AudioTrack. */
    @Override
    protected TrackItem createTimedItemTrack(TimedItem part) {
        if (part instanceof FilterPart || part instanceof FramePart || part instanceof AbsTouchAnimPart) {
            return new EffectTrackView();
        }
        return part instanceof AudioTrack ? new MusicTrackView() : null;
    }

    @Override
    protected TrackItem createAnimTextTrack(AnimTextSticker part) {
        return new TextTrackView();
    }

    @Override
    protected TrackItem createStickerTrack(VideoSticker sticker) {
        // The sticker track draws the sticker's bitmap, which only touch stickers have.
        return sticker instanceof TouchVideoSticker ? new StickerTrackView() : null;
    }

    @Override
    protected AudioEffectTrackView createAudioEffectTrack(AudioEffectPart part) {
        AudioEffectTrackView track = new AudioEffectTrackView();
        track.setPart(part);
        return track;
    }

    @Override
    protected TrackItem createAudioTrack(AudioPart part) {
        return new HighlightedMusicTrackView();
    }

    @Override
    protected TrackLayout createTrackLayout(List<TrackItem> tracks) {
        // Built over the list passed in, which is why onTracksChanged makes a new layout each time
        // the tracks change.
        TrackLayout layout = new FilterTrackLayout(tracks);
        layout.setGroupWidth(DisplayUtil.dip2px(getContext(), 32));
        return layout;
    }

    /**
     * Left empty, so playback position changes nothing in the video row here.
     */
    @Override
    protected void updateVideoTrack(VideoTrack videoTrack, float position) {
    }

    /**
     * Draws only the selection overlay; with nothing selected it draws nothing.
     */
    @Override
    protected void drawTracks(Canvas canvas) {
        if (selectionTrack != null) {
            selectionTrack.draw(canvas);
        }
    }

    @Override
    protected void onTracksChanged() {
        trackLayout = createTrackLayout(tracks);
        layoutTracks();
    }

    /** Puts the rows under the video row and the selection over it at the selected item's times. */
    @Override
    protected void layoutTracks() {
        super.layoutTracks();
        float top = getVideoTrackTopPadding();
        for (VideoTrack videoTrack : videoTracks) {
            // Rows begin at the bottom of the lowest video track, never above the top padding,
            // plus 4dp: a track at 8dp top that is 60dp tall puts them at 72dp.
            top = Math.max(top, videoTrack.getTop() + videoTrack.getTrackHeight());
        }
        if (trackLayout != null) {
            trackLayout.setStartOffset(top + DisplayUtil.dip2px(getContext(), 4));
            trackLayout.layout();
        }
        // Sound effect tracks copy the top the layout gave them and recompute their shape from it.
        for (TrackItem track : tracks) {
            if (track instanceof AudioEffectTrackView) {
                ((AudioEffectTrackView) track).setTrackTop(track.getTop());
                track.updateLayout();
            }
        }
        // selectionTrack is non-null only while selectedTrack is, so the part is always there.
        if (selectionTrack != null) {
            TimedItem part = selectedTrack.getPart();
            selectionTrack.setRange(timeToX(part.getStartTime()), timeToX(part.getEndTime()));
            selectionTrack.setTop(getVideoTrackTopPadding());
            selectionTrack.updateLayout();
        }
    }

    /** Builds the tracks again from the project's items, keeping the selected item selected. */
    @Override
    public void refreshTracks() {
        // The item is kept rather than its track because the track views are all discarded below.
        TimedItem selected = selectedTrack != null ? selectedTrack.getPart() : null;
        clearSelection();
        tracks.clear();
        if (timeBase != null) {
            List<TimedItem> items = new ArrayList<>();
            items.addAll(timeBase.getFilterParts());
            items.addAll(timeBase.getFrameParts());
            items.addAll(timeBase.getTouchAnimParts());
            items.addAll(timeBase.getStickers());
            items.addAll(timeBase.getMusicParts());
            for (int i = 0; i < timeBase.getAudioCount(); i++) {
                items.add(timeBase.getAudioPart(i));
            }
            for (TimedItem item : items) {
                TrackItem track = addTimedItemTrack(item);
                // Matched by identity; if the item is no longer in the project, nothing is
                // selected afterwards.
                if (track != null && item == selected) {
                    selectTrack(track);
                }
            }
        }
        onTracksChanged();
        invalidate();
    }

    @Override
    protected void clearSelection() {
        // Unhighlighted before the reference is dropped, or the old track would stay highlighted.
        if (selectedTrack != null) {
            selectedTrack.setHighlighted(false);
        }
        selectedTrack = null;
        selectionTrack = null;
    }

    @Override
    public void selectTrack(TrackItem track) {
        clearSelection();
        selectedTrack = track;
        track.setHighlighted(true);
        // A new overlay per selection, bound to the newly selected item.
        selectionTrack = new SelectionTrackView();
        selectionTrack.setPart(track.getPart());
        layoutTracks();
        invalidate();
    }

    @Override
    protected TrackController createTrackController() {
        return new TrackController() {
            private int drag;
            private TrackItem pressed;
            private boolean moved;
            private float downX;
            private long downTime;

            public boolean onTouchEvent(MotionEvent event) {
                float x = event.getX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = x;
                        moved = false;
                        drag = DRAG_NONE;
                        pressed = null;
                        // The handles are checked first and only on the selected track, so a
                        // handle wins over any track under it.
                        if (selectedTrack != null && selectedTrack.isOnLeftHandle(x, event.getY())) {
                            drag = DRAG_LEFT;
                            downTime = selectedTrack.getPart().getStartTime();
                        } else if (selectedTrack != null && selectedTrack.isOnRightHandle(x, event.getY())) {
                            drag = DRAG_RIGHT;
                            downTime = selectedTrack.getPart().getEndTime();
                        } else {
                            // Searched from the end of the list, so where tracks overlap the later
                            // one is pressed.
                            for (int i = tracks.size() - 1; i >= 0 && pressed == null; i--) {
                                if (tracks.get(i).hitTest(x, event.getY())) {
                                    pressed = tracks.get(i);
                                }
                            }
                            // Pressing an unselected track starts no drag; it can only become a
                            // tap that selects it.
                            if (pressed != null && pressed == selectedTrack) {
                                drag = DRAG_BODY;
                                downTime = pressed.getPart().getStartTime();
                            }
                        }
                        if (drag == DRAG_NONE) {
                            // The timeline scrolls under the finger unless this turns out a tap.
                            return false;
                        }
                        // Playback pauses as soon as a drag starts.
                        if (tracksListener != null) {
                            tracksListener.onPausePlay();
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Once the finger has gone more than 4dp from the press point, moved stays
                        // true for the rest of the gesture.
                        moved |= Math.abs(x - downX) > DisplayUtil.dip2px(getContext(), 4);
                        if (drag == DRAG_NONE || !moved) {
                            return drag != DRAG_NONE;
                        }
                        // Measured from the press point, not the last event: with trackScale 100
                        // px per second, 50px right from a start of 2000 ms gives 2500 ms;
                        // dragging left past zero gives 0.
                        long time = Math.max(0, downTime + Math.round((x - downX) * 1000 / trackScale));
                        TimedItem part = selectedTrack.getPart();
                        if (drag == DRAG_LEFT) {
                            selectedTrack.setStartTime(time);
                        } else if (drag == DRAG_RIGHT) {
                            // The end cannot pass the project's duration when there is a project.
                            selectedTrack.setEndTime(timeBase != null ? Math.min(time, timeBase.getDuration()) : time);
                        } else {
                            // Shifting by the gap from the current start puts the item's start
                            // exactly at time.
                            part.move(time - part.getStartTime());
                        }
                        layoutTracks();
                        invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // After a drag the listener seeks to the edge that moved: the end for the
                        // right handle, the start otherwise.
                        if (drag != DRAG_NONE && moved) {
                            TimedItem changed = selectedTrack.getPart();
                            if (tracksListener != null) {
                                tracksListener.moveToTime(drag == DRAG_RIGHT ? changed.getEndTime() : changed.getStartTime());
                            }
                        } else if (!moved && pressed != null) {
                            selectTrack(pressed);
                            if (tracksListener != null) {
                                tracksListener.onClickPart(pressed.getPart());
                            }
                        } else if (!moved && drag == DRAG_NONE && selectedTrack != null) {
                            cancelSelectPart();
                            if (tracksListener != null) {
                                tracksListener.onCancelSelect();
                            }
                        }
                        boolean handled = drag != DRAG_NONE;
                        drag = DRAG_NONE;
                        return handled;
                    default:
                        // Other actions are claimed only during a drag; the drag state is reset on
                        // the next press.
                        return drag != DRAG_NONE;
                }
            }
        };
    }
}
