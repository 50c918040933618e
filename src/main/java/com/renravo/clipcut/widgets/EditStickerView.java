/*
 * A sticker editing panel: a horizontal thumbnail strip spans the whole project, and a tick ruler,
 * a keyframe strip and a time-range control are laid over it. setSticker binds a project, a
 * sticker and a play time, and adjustTickView sizes the overlays to the strip. The scroll listener
 * keeps the overlays aligned with the strip and turns hand scrolling into a play time, which picks
 * the keyframe that updateKeyPosition marks. Dragging the range handles writes the new times into
 * the sticker and its keyframe strip, and the dial seek bar changes how many slots the strip has.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.widgets.adapters.SlotThumbAdapter;
import com.renravo.clipcut.widgets.adapters.StubSlotCountAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

public class EditStickerView extends FrameLayout {
    private RecyclerView recyclerView;
    private StubSlotCountAdapter adapter;
    private TickView tickView;
    /**
     * Last state reported by the RecyclerView, so onScrolled can tell a drag or fling from an idle
     * scroll.
     */
    private int scrollState;
    /**
     * Pixels scrolled by hand since setSticker, counted from the dx values; it is not read back
     * from the RecyclerView.
     */
    private int scrollOffset;
    private StickerTimeControlView timeControl;
    private StickerLocationControlView locationControl;
    private DialSeekBar dialSeekBar;
    /**
     * Last dial position acted on; it starts at 0, so a first report of 0 leaves the slot count
     * unchanged.
     */
    private int seekProgress;
    /**
     * Created on the thread that builds the view, so posted work runs on that thread's looper.
     */
    private Handler handler = new Handler();

    public interface StickerEditListener{
        void onStickerBack(VideoSticker sticker);
        void onStickerOk();
        void onSeekChanged();
    }

    private StickerEditListener listener;

    public void setListener(StickerEditListener listener) {
        this.listener = listener;
    }

    /**
     * Remains null until setSticker runs, and the scroll listener does nothing to the play time
     * while it is null.
     */
    private VideoPart videoPart;
    private VideoProject player;

    private VideoSticker sticker;
    /**
     * Play time that selects the marked keyframe; set by setSticker and then by hand scrolling.
     */
    private long currentTime;

    public EditStickerView(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than run inline, so the layout-param changes happen after the current
        // layout pass instead of inside it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adjustTickView();
            }
        });
    }

    /**
     * Binds the panel to a sticker of the project at the play position: the strip spans the
     * project, the time control the sticker's range.
     */
    public void setSticker(VideoProject player, VideoSticker sticker, long currentTime) {
        this.player = player;
        this.sticker = sticker;
        this.currentTime = currentTime;
        // Falls back to the first part; otherwise the last part whose half-open range [start, end)
        // holds currentTime wins, e.g. parts 0–4000 and 4000–9000 with time 4000 pick the second.
        videoPart = player.getVideoPart(0);
        for (VideoPart part : player.getVideoParts()) {
            if (part.getStartTime() <= currentTime && currentTime < part.getEndTime()) {
                videoPart = part;
            }
        }
        // A fresh adapter for each binding, which is why setThumbCount and adjustTickView do
        // nothing before the first setSticker call.
        adapter = new SlotThumbAdapter(getContext(), player);
        recyclerView.setAdapter(adapter);
        // Hand scrolling is counted again from zero for the new sticker.
        scrollOffset = 0;
        timeControl.setStartTime(sticker.getStartTime());
        timeControl.setEndTime(sticker.getEndTime());
        locationControl.setStartTime(sticker.getStartTime());
        locationControl.setEndTime(sticker.getEndTime());
        // The marked keyframe has to be known before the overlays are sized and drawn.
        updateKeyPosition();
        adjustTickView();
    }

    public void setThumbCount(int thumbCount) {
        if (adapter != null) {
            adapter.setSlotCount(thumbCount);
            adjustTickView();
        }
    }

    /**
     * Lays the ruler, the keyframe strip and the time control over the thumbnail strip at its
     * scroll position, as wide as the strip, for the project's length.
     */
    private void adjustTickView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
        if (adapter != null) {
            // Full width of the thumbnail strip, e.g. 8 slots of 120 px give 960 px; every overlay
            // uses this width so times map to the same pixels.
            int stripWidth = adapter.getItemWidth() * adapter.getSlotCount();
            // Overlays start where the strip's first slot is now, e.g. a strip scrolled by 300 px
            // puts them at a left margin of -300.
            int left = -recyclerView.computeHorizontalScrollOffset();
            layoutParams.leftMargin = left;
            layoutParams.width = stripWidth;
            tickView.setLayoutParams(layoutParams);
            // A long, labelled tick at each slot.
            tickView.setTickWidth(adapter.getItemWidth() / 4);
            tickView.setViewWidth(stripWidth);
            tickView.setTotalTime(player.getDuration());
            // The keyframe strip lies under the sticker's range.
            layoutParams = (RelativeLayout.LayoutParams) locationControl.getLayoutParams();
            // Scales the sticker's times into strip pixels, e.g. start 2000 and duration 3000 in a
            // 10000-long project on a 960 px strip give a margin of left + 192 and a width of 288,
            // with the division truncating.
            layoutParams.leftMargin = left + (int) (sticker.getStartTime() * stripWidth / player.getDuration());
            layoutParams.width = (int) (sticker.getDuration() * stripWidth / player.getDuration());
            locationControl.setLayoutParams(layoutParams);
            // The time control sits in a FrameLayout rather than a RelativeLayout, so its params
            // are cast differently, and it spans the whole strip so its handles can move anywhere
            // in the project.
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) timeControl.getLayoutParams();
            layoutParams2.leftMargin = left;
            layoutParams2.width = stripWidth;
            timeControl.setLayoutParams(layoutParams2);
            timeControl.setViewWidth(stripWidth);
            timeControl.setTotalTime(player.getDuration());
            timeControl.invalidate();
        }
    }

    /**
     * Marks the keyframe that getPreviousStickerLocation returns for currentTime by its index in
     * the location list, and sets whether the sticker shows its cancel control.
     */
    private void updateKeyPosition() {
        StickerShowState state = sticker.getPreviousStickerLocation(currentTime);
        if (state != null) {
            int pos = sticker.getLocationList().indexOf(state);
            // The keyframe flagged first gets no cancel control, and every other keyframe gets
            // one.
            if (state.first) {
                sticker.setShowCancel(false);
            } else {
                sticker.setShowCancel(true);
            }
            locationControl.setKeyPos(pos);
        } else {
            // With no keyframe at or before the time, nothing is marked (-1) and no cancel control
            // is shown.
            locationControl.setKeyPos(-1);
            sticker.setShowCancel(false);
        }
    }



    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_edit_sticker, this, true);
        // Back clears the sticker's border and reports it, but only once a sticker is bound; with
        // none, the listener is not called.
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sticker != null){
                    sticker.setShowBorder(false);
                    if(listener != null){
                        listener.onStickerBack(sticker);
                    }
                }
            }
        });
        // OK reports to the listener even when no sticker is bound, and clears the border only if
        // one is.
        findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sticker != null){
                    sticker.setShowBorder(false);
                }
                if(listener != null){
                    listener.onStickerOk();
                }
            }
        });
        recyclerView = findViewById(com.mivimex.giphy.R.id.recycler_view);
        // With animations off, slot count changes redraw the strip at once, so it stays matched
        // with the overlays sized at the same moment.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tickView = findViewById(R.id.tick_view);

        locationControl = findViewById(R.id.sticker_location_control_view);

        timeControl = findViewById(R.id.sticker_time_control_view);
        timeControl.setListener(new StickerTimeControlView.TimeChangeListener() {
            @Override
            public void onEndTimeChanged(final long endTime) {
                // A new end is written to the sticker and to the keyframe strip, and the strip
                // redraws with the shorter or longer range.
                sticker.setEndTime(endTime);
                locationControl.setEndTime(endTime);
                locationControl.invalidate();
            }

            @Override
            public void onStartTimeChanged(final long startTime) {
                sticker.setStartTime(startTime);
                // The first keyframe is moved to the new start together with the sticker, so the
                // sticker still opens on a keyframe.
                StickerShowState state = sticker.getFirstStickerLocation();
                if (state != null) {
                    state.startTime = startTime;
                }
                locationControl.setStartTime(startTime);
                // delBeforeLocation reports whether it dropped keyframes; only then is the list
                // re-sorted and the marked keyframe looked up again, because indexes may have
                // shifted.
                boolean isdel = sticker.delBeforeLocation(startTime);
                locationControl.invalidate();
                if (isdel) {
                    sticker.sortStickerLocation();
                    updateKeyPosition();
                }
            }

            @Override
            public void onTimeRangeChanged(long startTime, long endTime) {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Kept so onScrolled can ignore scrolls made while the list is idle.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The play time follows the strip only during a drag or fling and only after
                // setSticker has bound a project.
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE && videoPart != null && player != null) {
                    // Example: 480 px scrolled on a 960 px strip of a 10000-long project gives a
                    // play time of 480 / 960 × 10000 = 5000.
                    scrollOffset += dx;
                    // The strip scrolled by hand picks the time the keyframe marker follows.
                    currentTime = (long) (scrollOffset / (double) (adapter.getItemWidth() * adapter.getSlotCount())
                            * player.getDuration());
                    updateKeyPosition();
                }
                // Every scroll shifts the three overlays by the same dx, so they stay glued to the
                // strip without a full adjustTickView pass.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
                layoutParams.leftMargin = layoutParams.leftMargin - dx;
                tickView.setLayoutParams(layoutParams);
                layoutParams = (RelativeLayout.LayoutParams) locationControl.getLayoutParams();
                layoutParams.leftMargin = layoutParams.leftMargin - dx;
                locationControl.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) timeControl.getLayoutParams();
                layoutParams2.leftMargin = layoutParams2.leftMargin - dx;
                timeControl.setLayoutParams(layoutParams2);
            }
        });
        dialSeekBar = findViewById(R.id.dial_seek_bar);
        dialSeekBar.setListener(progress->{
            if(seekProgress != progress){
                // Dial step p gives (p + 1) × 8 slots, e.g. 0 → 8 and 2 → 24, and the callback
                // fires only when the step really changes.
                setThumbCount((progress+1)*8);
                seekProgress = progress;
                if(listener != null){
                    listener.onSeekChanged();
                }
            }
        });
    }
}
