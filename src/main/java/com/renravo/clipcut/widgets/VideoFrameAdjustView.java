/*
 * Builds a strip of frame-adjust controls for one VideoPart: recover, flip and mirror buttons,
 * plus four vertical seek bars for zoom and for rotation about X, Y and Z, all inflated from one
 * item layout. Each bar works on an inverted scale (value = 1000 - bar progress), and every change
 * goes through a ProgressCallback to the FrameAdjustListener. getProgressOf reads bar positions
 * back from the VideoPart. Each bar's progress strip is drawn against a background view whose
 * height it needs, so redrawing runs from a delayed post after onSizeChanged. Tapping or dragging
 * a seek item resets the styles of all seek items and then highlights that one.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.utils.VerticalSeekBar;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class VideoFrameAdjustView extends FrameLayout {
    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;
    /**
     * Holds only the four seek items. resetItemStyles walks this list, so the action buttons are
     * never restyled.
     */
    private List<View> itemViews;
    /**
     * createItems fills all four keys, and setSeekProgress relies on that when it looks an item
     * up.
     */
    private Map<AdjustType, View> adjustItems;
    private FrameAdjustListener frameAdjustListener;
    private int contentWidth;
    private VideoPart videoPart;
    private Handler handler = new Handler();

    public VideoFrameAdjustView(Context context, VideoPart videoPart) {
        super(context);
        this.videoPart = videoPart;

        initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_frame_adjust, this, true);

        // A click listener makes the frame clickable, so taps on its empty area are consumed here
        // and do not reach the views beneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Seven items (three actions and four bars) at 54dp each. At 3x density this gives 162 * 7
        // = 1134px.
        contentWidth = DisplayUtil.dip2px(getContext(), 54) * 7;

        scrollView = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        scrollView.setMinimumWidth(contentWidth);
        contentLayout = (LinearLayout) findViewById(com.mivimex.giphy.R.id.content);
        contentLayout.setMinimumWidth(contentWidth);
        itemViews = new ArrayList<>();
        adjustItems = new HashMap<>();
        createItems();
    }

    /**
     * Example: a Y rotation of 15 gives progress 750, so the bar is set to 250. Zoom always shows
     * its strip, while rotation bars hide it at exactly 500, which is angle 0.
     */
    private void setSeekProgress(AdjustType type) {
        int progress = getProgressOf(type);
        View itemView = null;
        itemView = adjustItems.get(type);
        View progressView = itemView.findViewById(R.id.progress_view);
        VerticalSeekBar seekBar = itemView.findViewById(R.id.seek_bar);
        seekBar.setProgress(1000 - progress);

        if (type == AdjustType.SCALE) {
            progressView.setVisibility(View.VISIBLE);
            setZoomProgressLocation(itemView);
        } else {
            if (seekBar.getProgress() != 500) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
            setSeekProgressLocation(itemView);
        }
    }

    /**
     * Rotation strips grow out from the middle of the background: upward below 500, downward
     * otherwise. With a 200px background, progress 250 gives height 50 and top margin 50, and
     * progress 750 gives height 50 and top margin 100.
     */
    private void setSeekProgressLocation(View itemView) {
        SeekBar seekBar = itemView.findViewById(R.id.seek_bar);
        View progressView = itemView.findViewById(R.id.progress_view);
        View bgView = itemView.findViewById(R.id.progress_bg);
        int progress = seekBar.getProgress();
        if (progress < 500) {
            float height = (float) (500 - progress) / 500f * (float) bgView.getHeight() / 2f;
            FrameLayout.LayoutParams params = (LayoutParams) progressView.getLayoutParams();
            params.height = Math.round(height);
            params.topMargin = Math.round((bgView.getHeight() / 2 - height));
            progressView.setLayoutParams(params);
        } else {
            float height = (float) (progress - 500) / 500f * (float) bgView.getHeight() / 2f;
            FrameLayout.LayoutParams params = (LayoutParams) progressView.getLayoutParams();
            params.height = Math.round(height);
            params.topMargin = Math.round((bgView.getHeight() / 2));
            progressView.setLayoutParams(params);
        }
    }

    /**
     * The zoom strip grows up from the bottom. With a 200px background, bar progress 600 gives
     * height 80 and top margin 120.
     */
    private void setZoomProgressLocation(View itemView) {
        SeekBar seekBar = itemView.findViewById(R.id.seek_bar);
        View progressView = itemView.findViewById(R.id.progress_view);
        View bgView = itemView.findViewById(R.id.progress_bg);
        int progress = seekBar.getProgress();
        float height = (float) (1000 - progress) / 1000f * (float) bgView.getHeight();
        FrameLayout.LayoutParams params = (LayoutParams) progressView.getLayoutParams();
        params.height = Math.round(height);
        params.topMargin = Math.round(bgView.getHeight() - height);
        progressView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int height = DisplayUtil.px2dip(getContext(), getHeight());
        // Under 210dp of height, the first seek_bar_layout found in the tree gets a 55dp bottom
        // margin. Its parent must be a RelativeLayout for the cast to hold.
        if (height < 210) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View myFrameControls = findViewById(R.id.seek_bar_layout);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myFrameControls.getLayoutParams();
                    layoutParams.bottomMargin = DisplayUtil.dip2px(getContext(), 55);
                    myFrameControls.setLayoutParams(layoutParams);
                }
            }, 100);
        }


        // Redraws all four bars after each size change, because the strip geometry depends on
        // heights that are zero before layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAllProgress();
            }
        }, 100);

    }

    public void setOnFrameAdjustListener(FrameAdjustListener listener) {
        frameAdjustListener = listener;
    }

    public static enum AdjustType {
        ROTATE_Z,
        ROTATE_X,
        ROTATE_Y,
        SCALE
    }

    /**
     * 更新所有的seek bar的值
     */
    private void updateAllProgress() {
        // The seek listeners do not check touchByUser, so any onProgressChanged raised by these
        // setProgress calls is also sent to the FrameAdjustListener.
        setSeekProgress(AdjustType.ROTATE_X);
        setSeekProgress(AdjustType.ROTATE_Y);
        setSeekProgress(AdjustType.ROTATE_Z);
        setSeekProgress(VideoFrameAdjustView.AdjustType.SCALE);
    }

    /**
     * Action items reuse the seek item layout with its seek part hidden. They are kept in neither
     * itemViews nor adjustItems.
     */
    private void addActionItem(int resId, int nameRes, OnClickListener onClickListener) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View adjustView = inflater.inflate(R.layout.item_filter_adjust, null, false);
        adjustView.findViewById(R.id.seek_bar_layout).setVisibility(GONE);
        adjustView.setOnClickListener(onClickListener);
        ImageView iconImage = (ImageView) adjustView.findViewById(com.mivimex.giphy.R.id.item_icon);
        iconImage.setImageResource(resId);

        TextView nameText = (TextView) adjustView.findViewById(com.mivimex.giphy.R.id.item_text);
        nameText.setTypeface(ClippingApplication.TextFont);
        nameText.setText(nameRes);
        nameText.setTextColor(0xffffffff);

        contentLayout.addView(adjustView);
    }


    private void createItems() {

        addActionItem(R.drawable.btn_adjust_recover_selector, R.string.recover, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frameAdjustListener != null) {
                    // The listener must reset the VideoPart before it returns, because
                    // updateAllProgress reads every bar back from it at once. With no listener
                    // set, nothing is redrawn.
                    frameAdjustListener.onRecover();
                    updateAllProgress();
                }
            }
        });


        addActionItem(R.drawable.btn_frame_adjust_flip_selector, R.string.flip, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frameAdjustListener != null) {
                    frameAdjustListener.onFlip();
                }
            }
        });
        addActionItem(R.drawable.btn_frame_adjust_mirror_selector, R.string.mirror, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frameAdjustListener != null) {
                    frameAdjustListener.onMirror();
                }
            }
        });

        adjustItems.put(AdjustType.SCALE, createSeekItem(R.mipmap.img_crop_zoom, R.mipmap.img_crop_zoom_pressed, R.string.zoom, new ProgressCallback() {
            @Override
            public void onValueChanged(int value) {
                if (frameAdjustListener != null) {
                    frameAdjustListener.onScaleChanged(value);
                }
            }
        }));
        adjustItems.put(AdjustType.ROTATE_X, createSeekItem(R.mipmap.img_crop_horizontal, R.mipmap.img_crop_horizontal_pressed, R.string.horizontal, new ProgressCallback() {
            @Override
            public void onValueChanged(int value) {
                if (frameAdjustListener != null) {
                    frameAdjustListener.onRotateXChanged(value);
                }
            }
        }));
        adjustItems.put(AdjustType.ROTATE_Y, createSeekItem(R.mipmap.img_crop_vertical, R.mipmap.img_crop_vertical_pressed, R.string.vertical, new ProgressCallback() {
            @Override
            public void onValueChanged(int value) {
                if (frameAdjustListener != null) {
                    frameAdjustListener.onRotateYChanged(value);
                }
            }
        }));
        adjustItems.put(AdjustType.ROTATE_Z, createSeekItem(R.mipmap.img_crop_rotary, R.mipmap.img_crop_rotary_pressed, R.string.rotary, new ProgressCallback() {
            @Override
            public void onValueChanged(int value) {
                if (frameAdjustListener != null) {
                    frameAdjustListener.onRotateZChanged(value);
                }
            }
        }));
    }

    private View createSeekItem(final int iconRes, final int selectedIconRes, int nameRes, final ProgressCallback callback) {

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View item = inflater.inflate(R.layout.item_filter_adjust, null, false);

        // The plain icon id is stored as the tag so that resetItemStyles can restore it. iconRes
        // also picks out the zoom item.
        item.setTag(iconRes);

        final ImageView iconImage = (ImageView) item.findViewById(com.mivimex.giphy.R.id.item_icon);
        iconImage.setImageResource(iconRes);
        final TextView nameText = (TextView) item.findViewById(com.mivimex.giphy.R.id.item_text);
        nameText.setTypeface(ClippingApplication.TextFont);
        nameText.setText(nameRes);
        final VerticalSeekBar seekBar = (VerticalSeekBar) item.findViewById(R.id.seek_bar);
        final View progressView = item.findViewById(R.id.progress_view);

        // Zoom starts at bar progress 1000, which is value 0. This is set before the listener is
        // attached, so no callback fires for it.
        if (iconRes == R.mipmap.img_crop_zoom) {
            seekBar.setProgress(1000);
        }

        // Resets every seek item first, then shows this item's pressed icon, strip, selected thumb
        // and yellow text. onStartTrackingTouch repeats the same steps.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                resetItemStyles();
                iconImage.setImageResource(selectedIconRes);
                progressView.setVisibility(View.VISIBLE);
                seekBar.setThumb(getResources().getDrawable(R.drawable.shape_adjust_seek_thumb_select));
                nameText.setTextColor(Color.parseColor("#FFCF18"));
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean touchByUser) {
                if (iconRes == R.mipmap.img_crop_zoom) {
                    callback.onValueChanged(1000 - i);
                    setZoomProgressLocation(item);
                } else {
                    int p = 1000 - i;
                    // Rotation values that come within 50 of the centre snap to it. Bar progress
                    // 480 gives p = 520, which becomes 500 and moves the thumb to the middle.
                    if (450 < p && p < 550) {
                        seekBar.setProgress(500);
                        p = 500;
                    }
                    callback.onValueChanged(p);
                    setSeekProgressLocation(item);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetItemStyles();
                iconImage.setImageResource(selectedIconRes);
                progressView.setVisibility(View.VISIBLE);
                seekBar.setThumb(getResources().getDrawable(R.drawable.shape_adjust_seek_thumb_select));
                nameText.setTextColor(Color.parseColor("#FFCF18"));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        contentLayout.addView(item);
        itemViews.add(item);

        return item;
    }

    private void resetItemStyles() {
        for (View itemView : itemViews) {
            int iconRes = (int) itemView.getTag();
            ImageView iconImage = (ImageView) itemView.findViewById(com.mivimex.giphy.R.id.item_icon);
            iconImage.setImageResource(iconRes);
            View progressView = itemView.findViewById(R.id.progress_view);
            SeekBar seekBar = (SeekBar) itemView.findViewById(R.id.seek_bar);
            // A strip stays visible for any bar away from progress 500, and the same test applies
            // to zoom.
            if (seekBar.getProgress() != 500) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
            seekBar.setThumb(getResources().getDrawable(R.drawable.shape_adjust_seek_thumb));
            TextView nameText = (TextView) itemView.findViewById(com.mivimex.giphy.R.id.item_text);
            nameText.setTextColor(Color.parseColor("#33ffffff"));
        }

    }

    /**
     * Rotations map angle + 30 over 60 onto 0..1000, so -30 gives 0, 0 gives 500 and 30 gives
     * 1000. Zoom uses scaleCrop - 1 capped at 1, so 1.25 gives 250 and 2.5 gives 1000. Without a
     * VideoPart every type gives 0.
     */
    public int getProgressOf(AdjustType type) {
        if (videoPart != null) {
            switch (type) {
                case SCALE: {
                    float scaleValue = videoPart.getScaleCrop() - 1;
                    if (scaleValue > 1) {
                        scaleValue = 1;
                    }
                    return (int) (1000 * scaleValue);
                }
                case ROTATE_Z:
                    return Math.round((videoPart.getRotateZCrop() + 30f) / 60f * 1000f);
                case ROTATE_X:
                    return Math.round((videoPart.getRotateXCrop() + 30f) / 60f * 1000f);
                case ROTATE_Y:
                    return Math.round((videoPart.getRotateYCrop() + 30f) / 60f * 1000f);
            }
        }
        return 0;
    }

    /**
     * Receives 1000 - bar progress, taken after the centre snap for rotations.
     */
    public interface ProgressCallback {
        void onValueChanged(int value);
    }

    /**
     * Seek values come on the same 0..1000 scale that getProgressOf produces.
     */
    public interface FrameAdjustListener {
        void onScaleChanged(int value);

        void onRotateXChanged(int value);

        void onRotateYChanged(int value);

        void onRotateZChanged(int value);

        void onRecover();

        void onMirror();

        void onFlip();
    }
}
