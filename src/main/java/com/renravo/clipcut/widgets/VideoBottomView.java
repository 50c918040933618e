/*
 * Toolbar that inflates eight tool buttons and sizes their strip once the view has a size. On
 * inflate it hides each "new" red dot whose preference already holds its value. setOnClickListener
 * wires every button to one listener. The sticker, effect and adjust buttons also store their
 * value and hide their dot on the first tap. Labels get the app typeface only when
 * setOnClickListener runs.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

/**
 * Bottom toolbar of eight buttons whose widths adapt to the screen.
 */
public class VideoBottomView extends FrameLayout {
    private ImageView cutImage;
    private View editButton;
    private int buttonsWidth;
    private View buttonsLayout;
    private Handler handler = new Handler();

    public VideoBottomView(Context context) {
        super(context);
        initViews();
    }

    public VideoBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred through the handler, so the layout params change in a later message instead of
        // inside this size callback. The width comes from the screen, not from w.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = DisplayUtil.getScreenWidth(getContext());
                int everyWidth = Math.round(screenWidth / 5.5f);
                // buttonsWidth is eight 65 dp buttons. If the screen is narrower, each button gets
                // screen/5.5. For example, 1080 px gives 196 px per button and a 1568 px strip.
                if (screenWidth < buttonsWidth) {
                    int minWidth = everyWidth * 8;
                    buttonsLayout.getLayoutParams().width = minWidth;
                    buttonsLayout.setMinimumWidth(minWidth);
                    // Exactly eight ids, matching the factor of 8 used for minWidth and
                    // buttonsWidth.
                    int[] id_s = new int[]{
                            R.id.btn_adjust,
                            R.id.btn_edit,
                            R.id.btn_filter,
                            R.id.btn_effect,
                            R.id.btn_sticker,
                            R.id.btn_text,
                            R.id.btn_music,
                            R.id.btn_transitions,
                    };
                    for (int id : id_s){
                        View v = findViewById(id);
                        v.getLayoutParams().width = everyWidth;
                    }
                    // Needed because the layout params were edited in place. Without it, the new
                    // widths wait for some other layout pass.
                    buttonsLayout.requestLayout();
                } else {
                    // On screens at least buttonsWidth wide, the strip is set to exactly the
                    // screen width and the button widths stay as laid out.
                    buttonsLayout.getLayoutParams().width = screenWidth;
                    buttonsLayout.setMinimumWidth(screenWidth);
                    buttonsLayout.requestLayout();
                }
            }
        });
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(l);

        // Edit, filter and transitions get l directly. The others wrap it, and l runs before any
        // preference write.
        findViewById(R.id.btn_edit).setOnClickListener(l);

        findViewById(R.id.btn_sticker).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
                // The number written here must match the one initViews compares against, or the
                // dot reappears when the view is next built.
                int value = PreferenceUtil.getInt(getContext(), "Tag", "new_sticker_material");
                if (value != 15) {
                    PreferenceUtil.putInt(getContext(), "Tag", "new_sticker_material", 15);
                    findViewById(R.id.sticker_red_dot).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.btn_music).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
            }
        });

        findViewById(R.id.btn_filter).setOnClickListener(l);
        findViewById(R.id.btn_transitions).setOnClickListener(l);

        findViewById(R.id.btn_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
            }
        });

        findViewById(R.id.btn_effect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
                // Same pattern, with its own key and the value 11, which initViews also checks.
                int value = PreferenceUtil.getInt(getContext(), "Tag", "new_effects_material");
                if (value != 11) {
                    PreferenceUtil.putInt(getContext(), "Tag", "new_effects_material", 11);
                    findViewById(R.id.effect_red_dot).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.btn_adjust).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
                // Same pattern, with key adjust_material_key and value 10.
                int value = PreferenceUtil.getInt(getContext(), "Tag", "adjust_material_key");
                if (value != 10) {
                    PreferenceUtil.putInt(getContext(), "Tag", "adjust_material_key", 10);
                    findViewById(R.id.adjust_red_dot).setVisibility(View.GONE);
                }
            }
        });

        // Typefaces are set here rather than in initViews, so the labels keep the default font
        // until a listener is set.
        setTextFace(R.id.txt_bottom_sticker);
        setTextFace(R.id.txt_bottom_text);
        setTextFace(R.id.txt_bottom_music);
        setTextFace(R.id.txt_bottom_filter);
        setTextFace(R.id.txt_bottom_effect);
        setTextFace(R.id.txt_bottom_adjust);
        setTextFace(R.id.txt_bottom_edit);
        setTextFace(R.id.txt_bottom_transitions);
    }

    /**
     * The id must name a TextView inside this view's layout.
     */
    public void setTextFace(int id) {
        TextView tv = (TextView) findViewById(id);
        tv.setTypeface(ClippingApplication.TextFont);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bottom, this, true);

        // Read at inflate time, so dots already dismissed stay hidden across launches. These three
        // values must match those written in setOnClickListener.
        if (PreferenceUtil.getInt(getContext(), "Tag", "new_effects_material") == 11) {
            findViewById(R.id.effect_red_dot).setVisibility(View.GONE);
        }

        if (PreferenceUtil.getInt(getContext(), "Tag", "new_sticker_material") == 15) {
            findViewById(R.id.sticker_red_dot).setVisibility(View.GONE);
        }

        if (PreferenceUtil.getInt(getContext(), "Tag", "adjust_material_key") == 10) {
            findViewById(R.id.adjust_red_dot).setVisibility(View.GONE);
        }

        // This is the strip whose width onSizeChanged sets.
        buttonsLayout = findViewById(com.mivimex.onlinemusic.R.id.buttons_layout);
        cutImage = (ImageView) findViewById(R.id.img_cut);
        editButton = findViewById(R.id.btn_edit);

        // Swallow clicks so they don't reach the views below
        findViewById(R.id.touch1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        findViewById(R.id.touch2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        // Full width of eight 65 dp buttons in pixels, the threshold onSizeChanged compares the
        // screen against. It is computed here so it is ready before the first size change.
        buttonsWidth = DisplayUtil.dip2px(getContext(), 65.0f) * 8;
    }
}
