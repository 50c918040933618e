/*
 * Builds the editing toolbar shown under the main view. It inflates a horizontally scrolling row
 * of edit buttons, sizes that row from the screen width, applies the shared app font to each label
 * and sends every button to one stored click listener. The cut button is handled on its own:
 * setCutEnable swaps its icon and attaches or removes whatever listener was stored at that moment.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 主页面下部编辑栏
 */
public class VideoEditBottomView extends FrameLayout {
    private HorizontalScrollView editBarScroll;
    private ImageView cutIcon;
    private View cutButton;
    /**
     * Bound to the looper of the thread that builds the view, so setCutEnable's changes run on
     * that thread.
     */
    private Handler handler=new Handler();
    /**
     * Starts false, so a first setCutEnable(false) changes nothing and the cut button keeps the
     * icon and listener it already had.
     */
    private boolean cutEnabled;
    private boolean compact;
    private View.OnClickListener clickListener;
    private int barWidth;

    public VideoEditBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);


        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_edit, this, true);
        // Width of one button slot: screen width minus 50dp, divided by 5.5. For example, a 1080px
        // screen at 3x density gives (1080 - 150) / 5.5 ≈ 169px.
        float childW = (DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 50)) / 5.5f;


        // The bar spans 8 slots in compact mode and 10 otherwise, which is about 1352px or 1690px
        // in the example above.
        if (compact) {
            barWidth = (int) (childW * 8);
        } else {
            barWidth = (int) (childW * 10);
        }
        int w = DisplayUtil.getScreenWidth(getContext());

        View editBarLayout = findViewById(R.id.edit_bar_layout);
        // A screen wider than the whole bar fixes the bar at screen width minus 50dp. Otherwise
        // the bar keeps its full width and scrolls. In the example 1690 > 1080, so the else branch
        // applies.
        if (w > barWidth) {
            w = DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 50);
            LayoutParams params = new LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            editBarLayout.setLayoutParams(params);
            editBarLayout.setMinimumWidth(w);
        } else {
            LayoutParams params = new LayoutParams(barWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            editBarLayout.setLayoutParams(params);
            editBarLayout.setMinimumWidth(barWidth);
        }

        editBarScroll = (HorizontalScrollView) findViewById(R.id.edit_bar_scroll);

        if (compact) {
            findViewById(R.id.btn_move).setVisibility(GONE);
            findViewById(R.id.btn_delete).setVisibility(GONE);
        }
        cutIcon = (ImageView) findViewById(R.id.img_cut);
        cutButton = findViewById(R.id.btn_cut);

        VideoEditBottomView.this.setTextFace(R.id.txt_edit_cut);
        VideoEditBottomView.this.setTextFace(R.id.txt_edit_copy);
        VideoEditBottomView.this.setTextFace(R.id.txt_edit_del);
        VideoEditBottomView.this.setTextFace(R.id.txt_edit_filter);
        VideoEditBottomView.this.setTextFace(R.id.txt_edit_move);
        VideoEditBottomView.this.setTextFace(R.id.txt_edit_reversed);
        VideoEditBottomView.this.setTextFace(R.id.txt_edit_speed);
        VideoEditBottomView.this.setTextFace(R.id.txt_edit_rotate);
        VideoEditBottomView.this.setTextFace(R.id.txt_edit_crop);
        VideoEditBottomView.this.setTextFace(R.id.txt_edit_adjust);

        // Goes through the override below, so the buttons get a no-op listener, which is also
        // stored in clickListener, until a caller passes a real one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Acts only when the state flips. Enabling attaches the listener stored at that moment, so a
     * later setOnClickListener reaches the cut button only after it is disabled and enabled again.
     */
    public void setCutEnable(boolean isEnabled) {
        handler.post(() -> {
            if (cutEnabled != isEnabled) {
                if (isEnabled) {

                    cutIcon.setImageResource(R.drawable.btn_video_edit_selector);

                    cutButton.setOnClickListener(clickListener);
                } else {
                    cutIcon.setImageResource(R.mipmap.img_edit_cut_gray);

                    cutButton.setOnClickListener(null);
                }
            }
            cutEnabled = isEnabled;

        });


    }

    /**
     * Does not call super, so the frame itself gets no listener. The ten named buttons share the
     * given one, and btn_cut is left to setCutEnable.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        findViewById(R.id.btn_hide).setOnClickListener(clickListener);
        findViewById(R.id.btn_move).setOnClickListener(clickListener);
        findViewById(R.id.btn_copy).setOnClickListener(clickListener);
        findViewById(R.id.btn_delete).setOnClickListener(clickListener);
        findViewById(R.id.btn_filter).setOnClickListener(clickListener);
        findViewById(R.id.btn_reverse).setOnClickListener(clickListener);
        findViewById(R.id.btn_speed).setOnClickListener(clickListener);
        findViewById(R.id.btn_rotate).setOnClickListener(clickListener);
        findViewById(R.id.btn_crop).setOnClickListener(clickListener);
        findViewById(R.id.btn_adjust).setOnClickListener(clickListener);
    }

    /**
     * The id must name a TextView in the inflated layout.
     */
    public void setTextFace(int Id) {
        TextView TxtView=findViewById(Id);
        TxtView.setTypeface(ClippingApplication.TextFont);
    }

}
