/*
 * Keeps two lists, video tracks laid end to end and timed-item tracks stacked in rows below them,
 * and places both by mapping times to x with timeToX around the centre line. Changing the project,
 * the size or the progress re-runs layoutTracks, which places video tracks first because
 * relayoutTrack reads their bottoms to find where timed rows start. Touches go to the
 * TrackController first. Otherwise a horizontal drag becomes a new time, clamped to the project's
 * length, that goes to the TracksListener or, when there is none, to setProgress. Subclasses
 * supply every track through the create methods and may paint over the result in drawTracks.
 */
package mobi.alriro.videotracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.videotracks.clips.AudioEffectTrackView;
import mobi.alriro.videotracks.clips.MusicTrackView;
import mobi.alriro.videotracks.clips.TrackItem;
import mobi.alriro.videotracks.clips.VideoTrack;
import mobi.alriro.videotracks.layout.TrackLayout;

/**
 * Timeline of a project: the row of video parts and, below it, one row per timed item, drawn
 * against a fixed playhead in the middle. The current time is the one under the playhead; a
 * horizontal drag scrolls the time and reports it. Subclasses make the tracks for each kind of
 * item and may draw more.
 */
public abstract class MultipleTracksView extends View {

    /**
     * Of these methods, this class itself calls only onPausePlay on a press, and changePartTime
     * with moveFrameNumber on a drag.
     */
    public interface TracksListener {
        void onPausePlay();

        void changePartTime(long time);

        void onClickTransition(VideoPart part);

        void onClickVideoPart(VideoPart part);

        void moveToTime(long time);

        void changeCutEnable(boolean enableCut);

        void onCancelSelect();

        void onAddVideoClick();

        void onClickPart(TimedItem part);

        void moveFrameNumber(int frameNumber);
    }

    /**
     * Timed-item tracks in row order: a track's index gives its row under the video tracks.
     */
    protected final List<TrackItem> tracks = new ArrayList<>();
    protected final List<VideoTrack> videoTracks = new ArrayList<>();
    /** The project whose times the tracks show. */
    protected VideoProject timeBase;
    /** Pixels per second of time. */
    protected float trackScale;
    /**
     * Time under the playhead, in ms; setProgress never sets it below 0.
     */
    protected long progress;
    protected TracksListener tracksListener;
    protected TrackController trackController;
    private final Paint playheadPaint = new Paint();
    private final float trackSpacing;
    private float lastX;

    public MultipleTracksView(Context context) {
        this(context, null);
    }

    public MultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40 dp per second; at density 2.625 that is 105 px per second.
        trackScale = DisplayUtil.dip2px(context, 40);
        trackSpacing = DisplayUtil.dip2px(context, 4);
        playheadPaint.setColor(Color.WHITE);
        playheadPaint.setStrokeWidth(DisplayUtil.dip2px(context, 2));
    }

    protected abstract VideoTrack createVideoTrack(VideoPart videoPart);

    protected abstract float getVideoTrackTopPadding();

    protected abstract TrackItem createTimedItemTrack(TimedItem part);

    protected abstract TrackItem createAnimTextTrack(AnimTextSticker part);

    protected abstract TrackItem createStickerTrack(VideoSticker sticker);

    protected abstract AudioEffectTrackView createAudioEffectTrack(AudioEffectPart part);

    protected abstract TrackItem createAudioTrack(AudioPart part);

    protected abstract TrackController createTrackController();

    protected abstract TrackLayout createTrackLayout(List<TrackItem> tracks);

    /** Called for each video track once it is placed, with its left edge. */
    protected abstract void updateVideoTrack(VideoTrack videoTrack, float position);

    /** Draws over the tracks, under the playhead. */
    protected abstract void drawTracks(Canvas canvas);

    protected abstract void onTracksChanged();

    public abstract void refreshTracks();

    protected abstract void clearSelection();

    public abstract void selectTrack(TrackItem track);

    public void setTracksListener(TracksListener tracksListener) {
        this.tracksListener = tracksListener;
    }

    /**
     * A null project leaves no video tracks, while the timed-item tracks are kept either way. The
     * controller is made anew on each call.
     */
    public void setVideoProject(VideoProject videoProject) {
        timeBase = videoProject;
        videoTracks.clear();
        if (videoProject != null) {
            for (VideoPart part : videoProject.getVideoParts()) {
                VideoTrack track = createVideoTrack(part);
                if (track != null) {
                    videoTracks.add(track);
                }
            }
        }
        trackController = createTrackController();
        // Thumbnails arrive in the background; each one redraws the row.
        ThumbnailLoader.getInstance().setCompletionListener(this::postInvalidate);
        layoutTracks();
        invalidate();
    }

    /** Puts the given time under the playhead. */
    public void setProgress(long time) {
        // Only the lower bound is enforced here; the drag in onTouchEvent also caps the time at
        // the project's duration.
        progress = Math.max(0, time);
        layoutTracks();
        invalidate();
    }

    /**
     * Example: width 1080, progress 2000 ms and 105 px per second put time 3000 at 540 + 1000 ×
     * 105 / 1000 = 645.
     */
    protected float timeToX(long time) {
        return getWidth() / 2f + (time - progress) * trackScale / 1000f;
    }

    /** Adds a track for the item, made by the factory for its kind; null when none is made. */
    public TrackItem addTimedItemTrack(TimedItem part) {
        // The first matching kind wins, so an item that matches several types goes to the earlier
        // factory.
        TrackItem track;
        if (part instanceof AnimTextSticker) {
            track = createAnimTextTrack((AnimTextSticker) part);
        } else if (part instanceof VideoSticker) {
            track = createStickerTrack((VideoSticker) part);
        } else if (part instanceof AudioEffectPart) {
            track = createAudioEffectTrack((AudioEffectPart) part);
        } else if (part instanceof AudioPart) {
            track = createAudioTrack((AudioPart) part);
            if (track == null && part instanceof RecorderAudioPart) {
                // The recorder's strip makes no audio tracks, but shows the part being recorded.
                track = new MusicTrackView();
            }
        } else {
            track = createTimedItemTrack(part);
        }
        if (track != null) {
            // The track joins the list before relayoutTrack runs, because that method's row search
            // stops at the track itself. If the track were not yet in the list, the search would
            // count every row and place it below them all.
            track.setPart(part);
            tracks.add(track);
            updateTrackTime(track);
            relayoutTrack(track);
            onTracksChanged();
            invalidate();
        }
        return track;
    }

    public void addRecorderPart(RecorderAudioPart part) {
        addTimedItemTrack(part);
    }

    public void removeRecorderPart(RecorderAudioPart part) {
        // Drops every track holding this very part, compared by identity, then lays all rows out
        // again so the gap closes.
        for (Iterator<TrackItem> it = tracks.iterator(); it.hasNext(); ) {
            if (it.next().getPart() == part) {
                it.remove();
            }
        }
        layoutTracks();
        onTracksChanged();
        invalidate();
    }

    public void cancelSelectPart() {
        clearSelection();
        invalidate();
    }

    /** Takes the track's length over from its item. */
    protected void updateTrackTime(TrackItem track) {
        // Passes the current pixels per second to setAnchor before the track lays itself out.
        track.setAnchor(trackScale);
        track.updateLayout();
    }

    /** Places the track at its item's times, in its own row under the video row. */
    protected void relayoutTrack(TrackItem track) {
        TimedItem part = track.getPart();
        if (part == null) {
            return;
        }
        // Rows start one spacing below the padding, or below the lowest video track if that is
        // further down. Example: padding 20, spacing 10 and a video track at 20 with height 100
        // give 130; two earlier rows 40 high push this one to 230.
        float top = getVideoTrackTopPadding() + trackSpacing;
        for (VideoTrack videoTrack : videoTracks) {
            top = Math.max(top, videoTrack.getTop() + videoTrack.getTrackHeight() + trackSpacing);
        }
        for (TrackItem other : tracks) {
            if (other == track) {
                break;
            }
            top += other.getTrackHeight() + trackSpacing;
        }
        track.setRange(timeToX(part.getStartTime()), timeToX(part.getEndTime()));
        track.setTop(top);
        // The view's width is the visible span passed to updateOverlap.
        track.updateOverlap(0, getWidth());
    }

    protected void layoutTracks() {
        // The first video track starts at time 0; each next one starts at the previous one's right
        // edge.
        float left = timeToX(0);
        float top = getVideoTrackTopPadding();
        for (VideoTrack videoTrack : videoTracks) {
            videoTrack.updateLayout();
            videoTrack.offsetEdges(left, top, left, top);
            videoTrack.updateOverlap(0, getWidth());
            videoTrack.collectFrames();
            updateVideoTrack(videoTrack, left);
            left = videoTrack.getRight();
        }
        // Timed rows are placed after all video tracks, since relayoutTrack reads the video
        // tracks' positions.
        for (TrackItem track : tracks) {
            relayoutTrack(track);
        }
    }

    protected List<TrackItem> getAllTrackList() {
        // Returns a new list with the video tracks first; changing it leaves the view's own lists
        // as they are.
        List<TrackItem> all = new ArrayList<TrackItem>(videoTracks);
        all.addAll(tracks);
        return all;
    }

    /** The number of the project frame shown at the given time. */
    protected int frameNumberAt(long time) {
        // Adds the full frame count of every part before the one holding the time, then the
        // rounded frames into that part. Example: parts 2000 long with 50 frames and a frame wait
        // of 40, at time 2500, give 50 + round(12.5) = 63. A time past the last part yields the
        // total, and no project yields 0.
        int frames = 0;
        double start = 0;
        if (timeBase != null) {
            for (VideoPart part : timeBase.getVideoParts()) {
                double length = part.getLengthInTime();
                if (time < start + length) {
                    frames += (int) Math.round((time - start) / part.getFrameWaitTime());
                    break;
                }
                frames += part.getFrameLength();
                start += length;
            }
        }
        return frames;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // timeToX depends on the width, so every position is recomputed.
        layoutTracks();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (VideoTrack videoTrack : videoTracks) {
            videoTrack.draw(canvas);
        }
        for (TrackItem track : tracks) {
            track.draw(canvas);
        }
        drawTracks(canvas);
        // Drawn last so the playhead lies over every track.
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), playheadPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // While disabled, the view declines the event so it can go elsewhere.
            return false;
        }
        if (trackController != null && trackController.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the press keeps the following moves coming to this view.
                lastX = event.getX();
                if (tracksListener != null) {
                    tracksListener.onPausePlay();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right moves to an earlier time, as the content follows the finger.
                // Example: at 105 px per second, a 21 px drag to the right takes 200 ms off
                // progress.
                long time = progress - Math.round((event.getX() - lastX) * 1000 / trackScale);
                lastX = event.getX();
                if (timeBase != null) {
                    time = Math.min(time, timeBase.getDuration());
                }
                time = Math.max(0, time);
                // With a listener, the view's own progress is left unchanged here; without one,
                // the view moves itself.
                if (tracksListener != null) {
                    tracksListener.changePartTime(time);
                    tracksListener.moveFrameNumber(frameNumberAt(time));
                } else {
                    setProgress(time);
                }
                return true;
            default:
                // Every other action, lifting included, is consumed as well.
                return true;
        }
    }
}
