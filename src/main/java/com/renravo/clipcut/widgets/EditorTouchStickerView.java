/*
 * A touch sticker editing panel: a thumbnail strip spans the project, with a tick ruler and a
 * time-range control laid over it. setTouchSticker binds the project and sticker, and
 * adjustTickView sizes both overlays to the strip. Moving one handle of the range trims the
 * sticker's recorded touch points to the new range. Dragging the whole range shifts every point in
 * time by the same amount. Every scroll and every invalidate reads the sticker's times back into
 * the control, and the buttons report back, OK or a text edit to the listener.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.widgets.adapters.SlotThumbAdapter;
import com.renravo.clipcut.widgets.adapters.StubSlotCountAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

public class EditorTouchStickerView extends FrameLayout {
    private RecyclerView recyclerView;
    private StubSlotCountAdapter adapter;
    private TickView tickView;
    private StickerTimeControlView timeControl;
    /**
     * Last RecyclerView scroll state, so onScrolled can tell hand scrolling from idle scrolling.
     */
    private int scrollState;
    private int scrollOffset;

    public interface TouchStickerListener{
        void onStickerBack(VideoSticker sticker);
        void onStickerOk(VideoSticker sticker);
        void onEditText(AnimTextSticker sticker);
    }

    private TouchStickerListener listener;

    public void setListener(TouchStickerListener listener) {
        this.listener = listener;
    }

    /**
     * Always the project's first part once bound; the scroll listener only checks it against null.
     */
    private VideoPart videoPart;
    private VideoProject player;

    private TouchVideoSticker touchSticker;
    /**
     * Created on the thread that builds the view, so posted work runs on that thread's looper.
     */
    private Handler handler = new Handler();

    public EditorTouchStickerView(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void invalidate() {
        // Each redraw request of the panel also reloads the sticker's range into the time control,
        // so the control never shows stale times.
        super.invalidate();
        updateStickerTime();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the overlays are resized after the current layout pass rather than during it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adjustTickView();
            }
        });
    }

    /**
     * Binds the panel to a touch sticker of the project: the strip spans the project, the time
     * control the sticker's range.
     */
    public void setTouchSticker(VideoProject player, TouchVideoSticker touchSticker) {
        this.player = player;
        this.touchSticker = touchSticker;
        videoPart = player.getVideoPart(0);
        // A fresh adapter for each binding; adjustTickView does nothing until one exists.
        adapter = new SlotThumbAdapter(getContext(), player);
        recyclerView.setAdapter(adapter);
        // The time control gets the sticker's range before the overlays are sized.
        updateStickerTime();
        adjustTickView();
    }

    public void setProgress(double progress){
        player.getDuration();
        adapter.getItemWidth();
        throw null;
    }

    public void setThumbCount(int thumbCount) {
        if (adapter != null) {
            adapter.setSlotCount(thumbCount);
            throw null;
        }
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_editor_touch_sticker, this, true);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back turns the border off, turns the alpha animation back on and reports the
                // sticker, and only when a sticker is bound.
                if(touchSticker != null){
                    touchSticker.setShowBorder(false);
                    touchSticker.setShowAlphaAnim(true);
                    if(listener != null){
                        listener.onStickerBack(touchSticker);
                    }
                }
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK reports the sticker as it is, even if none is bound, and leaves its border
                // and animation unchanged.
                if(listener != null){
                    listener.onStickerOk(touchSticker);
                }
            }
        });
        findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text editing is offered only when the bound sticker is an AnimTextSticker; for
                // any other sticker the button does nothing.
                if(listener != null && touchSticker instanceof AnimTextSticker){
                    listener.onEditText((AnimTextSticker) touchSticker);
                }
            }
        });
        recyclerView = findViewById(com.mivimex.giphy.R.id.recycler_view);
        // With animations off, slot changes redraw at once and keep matching the overlays.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tickView = findViewById(R.id.tick_view);

        timeControl = findViewById(R.id.sticker_time_control_view);
        timeControl.setListener(new StickerTimeControlView.TimeChangeListener() {
            @Override
            public void onEndTimeChanged(final long endTime) {
                // After the end moves, touch points later than it are removed, with one past the
                // new end passed as the bound.
                touchSticker.setEndTime(endTime);
                touchSticker.delLaterTouchLocation(endTime + 1);
            }

            @Override
            public void onStartTimeChanged(final long startTime) {
                touchSticker.setStartTime(startTime);
                // After the start moves, touch points earlier than it are removed, with one before
                // the new start passed as the bound.
                touchSticker.delBeforeTouchLocation(startTime - 1);
            }

            @Override
            public void onTimeRangeChanged(long startTime, long endTime) {
                // Each end is clamped on its own, so a range pushed past an edge comes back
                // shorter, e.g. -200..2800 becomes 0..2800.
                if(startTime < 0){
                    startTime = 0;
                }
                if(endTime > player.getDuration()){
                    endTime = player.getDuration();
                }
                // The shift is taken from the stored start before setStartTime overwrites it, e.g.
                // 1000 → 1500 moves every touch point 500 later.
                long time = startTime - touchSticker.getStartTime();
                touchSticker.panTouchPointTime(time);
                touchSticker.setStartTime(startTime);
                touchSticker.setEndTime(endTime);
                // Points still outside the new range after the shift are removed, with the same
                // one-off bounds as the single-handle cases.
                touchSticker.delBeforeTouchLocation(startTime - 1);
                touchSticker.delLaterTouchLocation(endTime + 1);
                timeControl.invalidate();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Counted only for drags and flings after a project is bound; nothing else in the
                // panel reads this total.
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE && videoPart != null && player != null) {
                    scrollOffset += dx;
                }
                // Every scroll shifts both overlays by dx so they stay glued to the strip.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
                layoutParams.leftMargin = layoutParams.leftMargin - dx;
                tickView.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) timeControl.getLayoutParams();
                layoutParams2.leftMargin = layoutParams2.leftMargin - dx;
                timeControl.setLayoutParams(layoutParams2);
                // The range is reloaded from the sticker after each scroll.
                updateStickerTime();
            }
        });
    }

    private void adjustTickView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
        if (adapter != null) {
            // The ruler and the time control lie over the strip at its scroll position, as wide
            // as the strip, for the project's length; a long, labelled tick at each slot.
            int stripWidth = adapter.getItemWidth() * adapter.getSlotCount();
            // Overlays start where the strip's first slot is now, e.g. a strip scrolled by 300 px
            // gives them a left margin of -300.
            int left = -recyclerView.computeHorizontalScrollOffset();
            layoutParams.leftMargin = left;
            layoutParams.width = stripWidth;
            tickView.setLayoutParams(layoutParams);
            tickView.setTickWidth(adapter.getItemWidth() / 4);
            tickView.setViewWidth(stripWidth);
            tickView.setTotalTime(player.getDuration());
            // The time control spans the whole strip, so its handles can reach any time in the
            // project; its FrameLayout params are sized separately from the ruler's.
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
     * Needs a bound sticker; it is called from invalidate, from scrolling and from
     * setTouchSticker.
     */
    public void updateStickerTime() {
        timeControl.setStartTime(touchSticker.getStartTime());
        // The end shown is start plus duration, not a separately stored end time.
        timeControl.setEndTime(touchSticker.getStartTime()+touchSticker.getDuration());
        timeControl.invalidate();
        Log.i("lala", "updateStickerTime: "+touchSticker.getStartTime()+"和"+(touchSticker.getStartTime()+touchSticker.getDuration()));
    }
}
