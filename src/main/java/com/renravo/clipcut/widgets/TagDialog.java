/*
 * Shows an editable block of preset tags in a panel revealed by a growing circular clip.
 * Construction inflates the layout, fills the text box with defaultTags, sizes the
 * ZoomCircleLayout from the screen width and schedules expand 100 ms later. collapse plays the
 * reveal backwards and hides the panel when it ends. getTag returns the edited text, and
 * setOnClickListener attaches one listener to the dialog, its root view and the copy button, so
 * callers tell them apart by view.
 */
package com.renravo.clipcut.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.view.layout.ZoomCircleLayout;

public class TagDialog extends FrameLayout {

    /**
     * Read when each dialog is built, so changing it affects only dialogs created afterwards.
     */
    public static String defaultTags = "@videoleap #mymovieapps #funimate \n#musically #videooftheday\n#video" +
            "#love #bestoftheday\n" +
            "#happiness #cool #family\n" +
            "#lol #like4like #followme";
    private ZoomCircleLayout circleLayout;
    private EditText contentEdit;
    private FrameLayout copyButton;

    public TagDialog(@NonNull Context context) {
        this(context, null);
    }

    private void expand() {
        circleLayout.setVisibility(VISIBLE);
        // Grows the clip radius from 0 to 1.2 times the screen width over getDelay() ms. On a 1080
        // px screen it ends at 1296, well past the panel's half-diagonal of about 648.
        ValueAnimator v = ValueAnimator.ofInt(0, (int) (DisplayUtil.getScreenWidth(getContext()) * 1.2f));
        v.setDuration(getDelay());
        v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int r = (Integer) animation.getAnimatedValue();
                circleLayout.setClipRadius(r);
            }
        });
        v.setTarget(circleLayout);
        v.start();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.root_dialog).setOnClickListener(l);
        copyButton.setOnClickListener(l);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_tag_dialog, this, true);

        TextView title = findViewById(R.id.txt_dialog_title);
        contentEdit = findViewById(R.id.txt_dialog_content);
        contentEdit.setText(defaultTags);
        // Puts the caret after the preset text.
        contentEdit.setSelection(defaultTags.length());
        TextView copy = findViewById(R.id.txt_dialog_copy);

        circleLayout = findViewById(com.mivimex.giphy.R.id.content);
        copyButton = findViewById(R.id.btn_dialog_copy);

        title.setTypeface(ClippingApplication.TextFont);
        contentEdit.setTypeface(ClippingApplication.TextFont);
        copy.setTypeface(ClippingApplication.TextFont);

        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) circleLayout.getLayoutParams();
        // A 1080 px screen gives a panel 870 px wide and 959 px high.
        p.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.806f);
        p.height = (int) (p.width * 1.1034f);
        circleLayout.setLayoutParams(p);
        circleLayout.setClipOutLines(true);
        // Setting even a null listener makes the panel clickable, so taps on it are consumed
        // instead of reaching the root view's listener.
        circleLayout.setOnClickListener(null);
        // Centres the clip circle in the panel, at (435, 480) on a 1080 px screen.
        circleLayout.setCenter((int) (DisplayUtil.getScreenWidth(getContext()) * 0.806f) / 2,
                (int) (DisplayUtil.getScreenWidth(getContext()) * 0.806f * 1.1034f) / 2);
        // The Handler is bound to the constructing thread's looper, so expand runs there 100 ms
        // after construction.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expand();
            }
        }, 100);
    }

    public void collapse() {
        ValueAnimator v = ValueAnimator.ofInt((int) (DisplayUtil.getScreenWidth(getContext()) * 1.2f), 0);
        v.setDuration(getDelay());
        v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int r = (Integer) animation.getAnimatedValue();
                circleLayout.setClipRadius(r);
            }
        });
        v.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the panel is hidden; the dialog view itself stays attached.
                circleLayout.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        v.setTarget(circleLayout);
        v.start();
    }

    /**
     * Duration in ms of both the expand and the collapse animation.
     */
    public int getDelay() {
        return 500;
    }

    /**
     * Overrides View.getTag to return the edited text, so this method never returns an object
     * stored with setTag.
     */
    @Override
    public String getTag() {
        return contentEdit.getText().toString();
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
