/*
 * Lays out audio segments on one timeline. Each AudioTrack becomes a MusicTimeControllerView whose
 * thumb x positions come from its start and end times, scaled by totalWidth over videoTime. Every
 * segment reports its thumbs here while drawing, and the strip uses them to keep the selected
 * segment between its neighbours. A touch down chooses and toggles the selected segment and
 * reports it through AddChangeListener, and a release writes the pixel positions back to the track
 * as a time range. setVideoTime and setTotalWidth must be called before addPart.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class MusicTimeControllerTabStrip extends FrameLayout implements MusicTimeControllerView.OnDragTouchListener {
    /**
     * Children are stacked at the same origin and each is totalWidth wide, so their thumb x values
     * share one axis and can be compared directly.
     */
    private RelativeLayout tabLayout;
    private Drawable addIcon;
    private int gap = 5;
    /**
     * Number of segments added; it indexes the children of tabLayout in the same order as
     * partList.
     */
    private int childCount = 0;
    private int edgePadding = 18;
    /**
     * Stays -1 until a touch lands; getChildAt returns null for -1, so the drag callbacks do
     * nothing before then.
     */
    private int selectedIndex = -1;
    private AddChangeListener addChangeListener;
    private List<AudioTrack> partList;
    private long videoTime;
    private float totalWidth;

    public MusicTimeControllerTabStrip(Context context) {
        this(context, null);
    }

    public MusicTimeControllerTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicTimeControllerTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabLayout = new RelativeLayout(context);
        tabLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams tabParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(tabLayout, tabParams);
        // gap and edgePadding start as dp values and are converted to pixels here.
        gap = DisplayUtil.dip2px(context, gap);
        edgePadding = DisplayUtil.dip2px(context, edgePadding);
        addIcon = getResources().getDrawable(R.mipmap.img_music_add);
        partList = new ArrayList<>();
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }

    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    /**
     * Adds a segment for the track, its thumbs at the track's times (totalWidth stands for
     * videoTime); segments are added in time order.
     */
    public void addPart(AudioTrack track, String musicName) {
        MusicTimeControllerView view = new MusicTimeControllerView(getContext());
        view.setAddMusicPart(track);
        if (musicName != null) {
            view.setMusicName(musicName);
        }
        view.setOnDragTouchListener(this);
        // With videoTime 10000 and totalWidth 1000, a track from 2000 to 5000 gets thumbs at 200
        // and 500; each setter also recomputes the child's barWidth from both thumbs.
        view.setmRightThumbX(track.getEndTime() * totalWidth / videoTime);
        view.setmLeftThumbX(track.getStartTime() * totalWidth / videoTime);
        tabLayout.addView(view, new RelativeLayout.LayoutParams((int) totalWidth, LayoutParams.MATCH_PARENT));
        partList.add(track);
        childCount++;
    }

    @Override
    public void onLeftHandleDrag(float x) {
        MusicTimeControllerView view = (MusicTimeControllerView) tabLayout.getChildAt(selectedIndex);
        if (view != null) {
            if (selectedIndex != 0) {
                MusicTimeControllerView preView = (MusicTimeControllerView) tabLayout.getChildAt(selectedIndex - 1);
                view.setmLeftPadding(preView.getmRightThumbX());
            } else {
                view.setmLeftPadding(0);
            }
        }
    }

    @Override
    public void onRightHandleDrag(float x) {
        MusicTimeControllerView view = (MusicTimeControllerView) tabLayout.getChildAt(selectedIndex);
        if (view != null) {
            if (selectedIndex != childCount - 1) {
                MusicTimeControllerView nextView = (MusicTimeControllerView) tabLayout.getChildAt(selectedIndex + 1);
                view.setmRightPadding(nextView.getmRightThumbX() - 3 * nextView.getmThumbWidth());
                if (view.getmRightThumbX() >= nextView.getmLeftThumbX()) {
                    nextView.setmLeftThumbX(view.getmRightThumbX());
                }
            } else {
                view.setmRightPadding(0);
                if (addChangeListener != null) {
                    addChangeListener.onEndPositionChanged(view.getmRightThumbX());
                }
            }
        }
    }

    @Override
    public void onPlay() {
        MusicTimeControllerView view = (MusicTimeControllerView) tabLayout.getChildAt(selectedIndex);
        if (view != null) {
            // Reverses addPart's mapping and truncates to long: a left thumb at 250 with
            // totalWidth 1000 and videoTime 10000 gives 2500.
            long startTime = (long) (view.getmLeftThumbX() / totalWidth * videoTime);
            long endTime = (long) (view.getmRightThumbX() / totalWidth * videoTime);
            view.getAddMusicPart().setTimeRange(startTime, endTime);
        }
    }

    @Override
    public void onBodyDragStart() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch down, the highest-index segment whose bar contains the point wins; if none
        // does, selectedIndex keeps its old value and that segment is toggled. Selecting a segment
        // deselects all the others, and the listener gets the index, or -1 when the segment was
        // deselected.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (childCount == 0)
                return super.dispatchTouchEvent(ev);
            for (int i = 0; i < childCount; i++) {
                MusicTimeControllerView view = (MusicTimeControllerView) tabLayout.getChildAt(i);
                if (view.isTouchInside(ev)) {
                    selectedIndex = i;
                }
            }

            MusicTimeControllerView view = (MusicTimeControllerView) tabLayout.getChildAt(selectedIndex);
            if (view != null) {
                view.setSelected(!view.isSelected());

                if (view.isSelected()) {
                    for (int i = 0; i < childCount; i++) {
                        MusicTimeControllerView v = (MusicTimeControllerView) tabLayout.getChildAt(i);
                        if (i != selectedIndex) {
                            v.setSelected(false);
                        }
                    }
                }

                if (addChangeListener != null) {
                    addChangeListener.onSelectionChanged(view.isSelected() ? selectedIndex : -1);
                }
            }

        }


        // The event is always passed on, so the segments still receive it for their own thumb
        // drags.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the width of the icon's current bounds, not its intrinsic width; a freshly loaded
     * drawable has empty bounds.
     */
    public float getDrawableWidth() {
        return addIcon.getBounds().width();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void setAddChangeListener(AddChangeListener addChangeListener) {
        this.addChangeListener = addChangeListener;
    }

    public List<AudioTrack> getPartList() {
        return partList;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    /**
     * onSelectionChanged receives the selected index or -1; onEndPositionChanged receives the last
     * segment's right thumb x.
     */
    public interface AddChangeListener {
        void onSelectionChanged(int selected);

        void onEndPositionChanged(float x);

    }
}
