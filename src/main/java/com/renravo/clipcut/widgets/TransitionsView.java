/*
 * Panel for picking the transition into one video part from two grids: a free grid of the
 * resources before TransManager's pro index, and a pro grid of the rest. An applied pick clears
 * the other grid's selection and records the type. It takes effect at once, by linking one shared
 * VideoTransition between the part and the part before it. The back button is wired only once
 * setOnDoneListener is called. When the All toggle is on, it spreads the last applied type to
 * every other part, then hands the click to the done listener.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;
import com.renravo.clipcut.resources.TransManager;
import com.renravo.clipcut.widgets.adapters.TransitionAdapter2;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.resource.WBRes;

public class TransitionsView extends FrameLayout {
    private RecyclerView normalRecycler;
    private RecyclerView proRecycler;
    private TransitionAdapter2 normalAdapter;
    private TransitionAdapter2 proAdapter;
    private OnTransitionListener listener;
    private View.OnClickListener doneListener;
    private Handler handler = new Handler();
    private ImageView backImage;
    private boolean allTransSelected = false;
    /**
     * Type of the last applied pick. The back button looks it up again in TransManager to spread
     * it.
     */
    private VideoTransitionType currentTransType = VideoTransitionType.NONE;
    /**
     * Set true only after a pick is applied and never cleared in this class. A locked pro pick
     * leaves it unchanged.
     */
    private boolean transitionChosen;

    private VideoPart selectedPart;
    private VideoProject timeline;

    private TransitionAdapter2.OnTransSelectedListener normalItemListener
            = new TransitionAdapter2.OnTransSelectedListener() {
        @Override
        public void onTransSelected(TransRes res) {
            currentTransType = res.getVideoTransType();
            applyTransition(selectedPart, res);
            transitionChosen = true;
            if (listener != null) {
                listener.onTransitionSelected(res);
            }
            // Only one grid shows a selection at a time.
            proAdapter.setSelectedIndex(-1);
        }
    };

    private TransitionAdapter2.OnTransSelectedListener proItemListener
            = new TransitionAdapter2.OnTransSelectedListener() {
        @Override
        public void onTransSelected(TransRes res) {
            // One still locked for a non-Pro user is only handed on, to be offered; not applied.
            if (res.getBuyMaterial() != null && res.getBuyMaterial().isLook()
                    && !BillingManger.getInstance(getContext()).isVIPUser()) {
                if (listener != null) {
                    listener.onTransitionSelected(res);
                }
                return;
            }
            // A pick that is unlocked, or made by a VIP user, is applied exactly like a free pick,
            // and the free grid's selection is cleared.
            currentTransType = res.getVideoTransType();
            applyTransition(selectedPart, res);
            transitionChosen = true;
            if (listener != null) {
                listener.onTransitionSelected(res);
            }
            normalAdapter.setSelectedIndex(-1);
        }
    };

    private View.OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Apply the chosen transition to all other parts
            if (allTransSelected && transitionChosen) {

                // Finds the first TransRes in manager order whose type equals currentTransType,
                // skipping entries that are not TransRes. If none matches, nothing is spread.
                TransManager manager = TransManager.getInstance(getContext());
                TransRes chosenTrans = null;
                for (int i = 0; i < manager.getCount(); i++) {
                    WBRes res = manager.getRes(i);
                    if (res instanceof TransRes) {
                        TransRes transRes = (TransRes) res;
                        if (transRes.getVideoTransType() == currentTransType) {
                            chosenTrans = transRes;
                            break;
                        }
                    }
                }

                if (chosenTrans != null) {
                    VideoPart currentPart = selectedPart;
                    List<VideoPart> videoParts = timeline.getVideoParts();
                    // The selected part is skipped by reference, since its pick was applied when
                    // it was chosen.
                    for (VideoPart videoPart : videoParts) {
                        if (currentPart == videoPart) {
                            continue;
                        }
                        applyTransition(videoPart, chosenTrans);
                    }
                }
            }

            // Runs whether or not anything was spread, so the panel closes the same way in both
            // cases.
            doneListener.onClick(v);
        }
    };


    /**
     * Builds the grids and the initial selection right away, so part and timeline must be set
     * before initViews reads them.
     */
    public TransitionsView(Context context, VideoPart part, VideoProject timeline) {
        super(context);
        this.timeline = timeline;
        this.selectedPart = part;
        initViews();
    }

    public VideoPart getVideoPart() {
        return selectedPart;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both recyclers are cast to sit in a RelativeLayout. Each height is set to its adapter's
        // getContentWidth value, and this is redone on every size change.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) normalRecycler.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = normalAdapter.getContentWidth();
        normalRecycler.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) proRecycler.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = proAdapter.getContentWidth();
        proRecycler.setLayoutParams(params);
    }

    public void setListener(OnTransitionListener listener) {
        this.listener = listener;
    }

    public void setOnDoneListener(View.OnClickListener listener) {
        doneListener = listener;
        // The back button gets its click handler only here, so the done listener is already in
        // place when any back tap runs.
        findViewById(R.id.btn_back).setOnClickListener(backClickListener);
    }

    /** A pick in the pro grid, as a tap there makes it (the editor's after an unlock). */
    public void selectProTransition(TransRes res) {
        proItemListener.onTransSelected(res);
    }

    /**
     * Lets the pro adapter redraw its lock state after the VIP status changes. It does nothing
     * before initViews has built the adapter.
     */
    public void setVIPPro(boolean isvip) {
        if (proAdapter != null)
            proAdapter.refresh(isvip);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_transitions, this, true);

        // Swallow clicks so they don't reach the views below
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        normalRecycler = (RecyclerView) findViewById(com.mivimex.giphy.R.id.recycler_view);
        proRecycler = (RecyclerView) findViewById(R.id.pro_recycler_view);
        normalRecycler.setLayoutManager(new GridLayoutManager(getContext(), 6));
        proRecycler.setLayoutManager(new GridLayoutManager(getContext(), 6));
        normalRecycler.setNestedScrollingEnabled(false);
        proRecycler.setNestedScrollingEnabled(false);

        TransManager transManager = TransManager.getInstance(getContext());
        List<TransRes> transResList = new ArrayList<>();
        // Resources from 0 up to getProIndex go to the free grid and the rest, up to getCount, go
        // to the pro grid, so each resource appears in exactly one grid.
        for (int i = 0; i < transManager.getProIndex(); i++) {
            transResList.add((TransRes) transManager.getRes(i));
        }
        normalAdapter = new TransitionAdapter2(getContext(),
                transResList);
        normalRecycler.setAdapter(normalAdapter);
        normalAdapter.setListener(normalItemListener);

        transResList = new ArrayList<>();
        for (int i = transManager.getProIndex(); i < transManager.getCount(); i++) {
            transResList.add((TransRes) transManager.getRes(i));
        }
        proAdapter = new TransitionAdapter2(getContext(),
                transResList);
        proRecycler.setAdapter(proAdapter);
        proAdapter.setListener(proItemListener);

        // Marks the grid cell for the part's current head transition. The match uses
        // TransRes.equals against a bare TransRes that carries only the type. With no match,
        // transIndex stays 0 and the free grid's first cell is marked.
        VideoTransition trans = selectedPart.getHeadTransition();
        if (trans != null) {
            VideoTransitionType type = trans.getTransitionType();

            int transIndex = 0;
            for (int i = 0; i < transManager.getCount(); i++) {
                TransRes transRes = (TransRes) transManager.getRes(i);
                TransRes transRes2 = new TransRes();
                transRes2.setVideoTransType(type);
                if (transRes.equals(transRes2)) {
                    transIndex = i;
                    break;
                }
            }
            // Indices at or past the pro index shift into the pro grid: with a pro index of 12, a
            // match at 15 selects pro cell 3.
            if (transIndex >= transManager.getProIndex()) {
                proAdapter.setSelectedIndex((transIndex - transManager.getProIndex()));
            } else {
                normalAdapter.setSelectedIndex(transIndex);
            }
        } else {
            // A part with no head transition marks the free grid's first cell.
            normalAdapter.setSelectedIndex(0);
        }

        findViewById(R.id.btn_all_trans).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles whether the back button spreads the pick to all parts. The background
                // only mirrors the flag.
                allTransSelected = !allTransSelected;
                if (allTransSelected) {
                    findViewById(R.id.view_all_trans_select).setBackgroundResource(R.drawable.shape_trans_all_bg_select);
                } else {
                    findViewById(R.id.view_all_trans_select).setBackgroundResource(R.drawable.shape_trans_all_bg);
                }
            }
        });

        ((TextView) findViewById(R.id.trans_all_text)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.text_base)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.text_pro)).setTypeface(ClippingApplication.TextFont);
        backImage = (ImageView) findViewById(R.id.img_back);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    /**
     * Passes release on to both adapters. initViews builds both in the constructor.
     */
    public void release() {
        normalAdapter.release();
        proAdapter.release();
    }

    public void notifyAdapters() {
        if (normalAdapter != null)
            normalAdapter.notifyDataSetChanged();
        if (proAdapter != null)
            proAdapter.notifyDataSetChanged();
    }

    public interface OnTransitionListener {
        void onTransitionSelected(TransRes res);
    }

    public boolean isTransitionChosen() {
        return transitionChosen;
    }

    /**
     * Links part to the part at index - 1 in the timeline. For a real type, and only if the
     * timeline says part needs one, it creates one VideoTransition and sets it as both part's head
     * and the previous part's end. If the two parts hold the same ImageVideoSource object, the
     * previous part first gets its own clone. Type NONE removes both ends and guards only the
     * previous part against null.
     */
    private void applyTransition(VideoPart part, TransRes res) {
        int index = timeline.indexOfVideoPart(part);
        VideoPart lastPart = timeline.getVideoPart(index - 1);
        if (res.getVideoTransType() != VideoTransitionType.NONE) {
            if (timeline.needsTransition(part)) {
                if (lastPart.getVideoSource() != null &&
                        lastPart.getVideoSource() == part.getVideoSource()) {
                    VideoSource videoSource = part.getVideoSource();
                    if (videoSource instanceof ImageVideoSource) {
                        VideoSource clone = ((ImageVideoSource) videoSource).clone();
                        lastPart.replaceVideoSource(clone);
                    }
                }
                VideoTransition transition = new VideoTransition(res.getVideoTransType());
                transition.setIconPath(res.getIconFileName());
                transition.setSelectIconPath(res.getSelectedIconPath());
                part.setHeadTransition(transition);
                lastPart.setEndTransition(transition, timeline.isHardwareSizeSupported());
            }
        } else {
            if (lastPart != null) {
                lastPart.setEndTransition(null, timeline.isHardwareSizeSupported());
            }
            part.setHeadTransition(null);
        }
    }

    /**
     * Removes the transition into the selected part from both sides and marks the free grid's
     * first cell, the same cell a part with no head transition shows.
     */
    public void clearTransition() {
        int index = timeline.indexOfVideoPart(selectedPart);
        VideoPart lastPart = timeline.getVideoPart(index - 1);
        lastPart.setEndTransition(null, timeline.isHardwareSizeSupported());
        selectedPart.setHeadTransition(null);
        normalAdapter.setSelectedIndex(0);
    }
}
