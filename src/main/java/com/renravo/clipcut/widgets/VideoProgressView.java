/*
 * Shows a horizontal strip of per-part thumbnail segments (PartShowHandler) and maps between a
 * pixel scroll offset and a frame number. nowMove is the shared scroll position: user scrolls add
 * their dx to it, and reportFrameNumber turns it into a frame for the FrameMoveListener.
 * scrollToFrame does the reverse for seeks from code. A tap on a part seeks to its first frame and
 * notifies the PartClickListener. setActivity must be called before any scroll, because onScrolled
 * reads the activity's play view without a null check.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.activity.ClipVideoActivity;
import com.renravo.clipcut.widgets.adapters.StubAutoPlayAdapter;
import com.renravo.clipcut.widgets.adapters.VideoProgressAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class VideoProgressView extends FrameLayout {
    private RecyclerView recyclerView;
    private boolean isSeeking;
    private ClipVideoActivity activity;
    private LinearLayoutManager layoutManager;
    private StubAutoPlayAdapter adapter;
    private int scrollState;
    private List<PartShowHandler> partShowList;
    private boolean isUserScrolling;

    public int getNowMove() {
        return nowMove;
    }

    private int nowMove;
    private FrameMoveListener listener;
    private VideoProgressAdapter.PartClickListener partClickListener;
    private boolean clickItem;

    public List<PartShowHandler> getPartShowList() {
        return partShowList;
    }

    public VideoProgressView(@NonNull Context context) {
        super(context);
        new Handler();
        new Object() {};
        initViews();
    }

    public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new Handler();
        new Object() {};
        initViews();
    }

    public void setActivity(ClipVideoActivity clipVideoActivity) {
        this.activity = clipVideoActivity;
    }

    /**
     * Whether a tap on a part seeks into it (so it is the part the editor's panels act on) and is
     * reported to the part click listener.
     */
    public void setClickItem(boolean clickItem) {
        this.clickItem = clickItem;
        if (adapter != null) {
            adapter.setAutoPlay(clickItem);
        }
    }

    public void setPartClickListener(VideoProgressAdapter.PartClickListener partClickListener) {
        this.partClickListener = partClickListener;
    }

    /**
     * Shows the project's parts, one PartShowHandler each with a thumbnail a second (at least
     * one), from the start.
     */
    public void setVideoProject(VideoProject project) {
        // Each thumbnail is 40dp wide, and the adapter gets the same width so the segment widths
        // match.
        int thumbWidth = DisplayUtil.dip2px(getContext(), 40);
        List<PartShowHandler> list = new ArrayList<>();
        for (VideoPart part : project.getVideoParts()) {
            int count = (int) Math.max(1, Math.round(part.getLengthInTime() / 1000));
            list.add(new PartShowHandler(getContext(), part, count, thumbWidth));
        }
        partShowList = list;
        VideoProgressAdapter progressAdapter = new VideoProgressAdapter(getContext(), list, thumbWidth);
        progressAdapter.setClickListener(this::onPartClick);
        adapter = progressAdapter;
        // The clickItem flag is applied again because the adapter is replaced on every call.
        adapter.setAutoPlay(clickItem);
        recyclerView.setAdapter(adapter);
        // nowMove is reset to match a new adapter that starts at the first position.
        nowMove = 0;
    }

    /** Seeks one frame into the tapped part, as the speed panel does, then reports the tap. */
    private void onPartClick(int index) {
        // The frame starts at 1 and adds the frame counts of all earlier parts. With earlier parts
        // of 30 and 45 frames, tapping part 2 gives 1 + 30 + 45 = 76.
        int frame = 1;
        for (int i = 0; i < index; i++) {
            frame += partShowList.get(i).getFrameCount();
        }
        scrollToFrame(frame);
        // scrollToFrame doesn't report, so the frame is passed to the listener here.
        if (listener != null) {
            listener.moveFrameNumber(frame);
        }
        if (partClickListener != null) {
            partClickListener.onPartClick(index);
        }
    }

    /**
     * Scrolls the strip to the frame without reporting it: the inverse of reportFrameNumber,
     * leaving head transitions aside.
     */
    public void scrollToFrame(int frame) {
        if (partShowList == null) {
            return;
        }
        int startFrame = 0;
        int startMove = 0;
        for (int i = 0; i < partShowList.size(); i++) {
            PartShowHandler part = partShowList.get(i);
            // Chooses the first part whose running frame range reaches the frame; the last part
            // takes any frame past the end, where percent is capped at 1. Example with two
            // 30-frame parts, each 400px wide with startOffset 0: frame 45 gives i = 1, percent
            // 0.5 and move 200, so nowMove = 400 + 200 = 600.
            if (frame <= startFrame + part.getFrameCount() || i == partShowList.size() - 1) {
                float percent = Math.min(1f, (frame - startFrame) / (float) part.getFrameCount());
                int move = part.getStartOffset() + Math.round((part.getPartWidth() - part.getStartOffset()) * percent);
                // Taken at the next layout, which a new adapter needs before it can scroll.
                layoutManager.scrollToPositionWithOffset(i, -move);
                // Keeps nowMove in step, so later onScrolled deltas add onto the right base.
                nowMove = startMove + move;
                return;
            }
            startFrame += part.getFrameCount();
            startMove += part.getPartWidth();
        }
    }

    /** The play position's line is at the middle, so the first and last parts reach it. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recyclerView.setClipToPadding(false);
        // setClipToPadding(false) lets thumbnails draw inside the half-width padding while the
        // scroll range still starts and ends at the middle.
        recyclerView.setPadding(w / 2, 0, w / 2, 0);
    }

    public interface FrameMoveListener {
        void moveFrameNumber(int number);
    }

    public void setListener(FrameMoveListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_progress, this, true);
        Executors.newSingleThreadExecutor();
        recyclerView = findViewById(com.mivimex.giphy.R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // While playing, a touch reports the frame for the current nowMove. Returning false leaves
        // the touch to the RecyclerView so it still scrolls.
        recyclerView.setOnTouchListener((v, event) -> {
            if (activity != null && activity.getPlayView() != null && activity.getPlayView().isPlaying()) {
                reportFrameNumber(nowMove);
            }
            return false;
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            long lastTime = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (isUserScrolling)
                    return;
                // During playback the dx is dropped, so scrolling then doesn't change nowMove.
                if (activity.getPlayView().isPlaying()) {
                    return;
                }
                nowMove += dx;
                // Kept at 0 or above, so overscroll to the left can't give a negative offset.
                if (nowMove < 0) {
                    nowMove = 0;
                }
                // Reports when at least one millisecond has passed since the last report, so there
                // is at most one report per millisecond.
                if (System.currentTimeMillis() - lastTime > 0) {
                    if (!isSeeking && !isUserScrolling)
                        reportFrameNumber(nowMove);
                    lastTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Walks the running part widths to find the part that holds newMove, then maps the offset
     * inside that part to a frame. Using the two-part example above, newMove 600 finds i = 1 with
     * needMove 200, and percent 0.5 gives 30 + 15 = 45, which matches scrollToFrame. An offset
     * beyond the total width finds no part and reports nothing.
     */
    private void reportFrameNumber(int newMove) {
        if (partShowList == null) {
            return;
        }
        int startFrame = 0;
        int startMove = 0;
        for (int i = 0; i < partShowList.size(); i++) {
            PartShowHandler part = partShowList.get(i);
            startMove += part.getPartWidth();
            if (startMove >= newMove) {
                int needMove = newMove - (startMove - part.getPartWidth());
                if (part.getHeadTransition() == null) {
                    // Offsets before startOffset leave startFrame at the part's first frame; only
                    // the width after startOffset is spread over the part's frames.
                    if (needMove >= part.getStartOffset()) {
                        float percent = (needMove - part.getStartOffset()) / (float) (part.getPartWidth() - part.getStartOffset());
                        startFrame += Math.round(part.getFrameCount() * percent);
                    }
                } else {
                    // The head transition's duration divided by the part's frame wait time,
                    // rounded, gives the frames it covers. Offsets before startOffset map to the
                    // frame after those, and the rest of the part's frames are spread over the
                    // remaining width.
                    int headFrameCount = (int) Math.round(part.getHeadTransitionDuration() / part.getVideoPart().getFrameWaitTime());
                    if (needMove < part.getStartOffset()) {
                        startFrame += headFrameCount;
                    } else {
                        float percent = (needMove - part.getStartOffset()) / (float) (part.getPartWidth() - part.getStartOffset());
                        startFrame += headFrameCount + Math.round((part.getFrameCount() - headFrameCount) * percent);
                    }
                }
                // Clamped so the listener never gets a negative frame.
                if (startFrame < 0) {
                    startFrame = 0;
                }
                if (listener != null) {
                    listener.moveFrameNumber(startFrame);
                }
                return;
            }
            startFrame += part.getFrameCount();
        }
    }
}
