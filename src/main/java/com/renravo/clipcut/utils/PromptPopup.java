/*
 * Shows a short text tip in a PopupWindow next to an anchor view and dismisses it automatically
 * after a delay. Each show call sets which arrows are visible and the text, then computes a
 * position from the anchor's on-screen location and the popup's measured size. It then shows the
 * popup and posts a delayed dismiss on a Handler. One inflated view is reused, so a show call made
 * while the popup is already visible does nothing. The bottom arrow's layout is reset on every
 * call so it points at the anchor.
 */
package com.renravo.clipcut.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.lib.sysutillib.DisplayUtil;

public class PromptPopup {
    private PopupWindow popupWindow;
    private View popupView;
    private View topArrow;
    private View bottomArrow;
    private TextView textView;
    /**
     * Bound to the constructing thread's Looper, so the delayed dismiss runs on that thread.
     */
    private Handler handler  = new Handler();

    public PromptPopup(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.view_prompt_popup, null);
        textView = popupView.findViewById(R.id.text_view);
        textView.setTypeface(ClippingApplication.TextFont);
        topArrow = popupView.findViewById(R.id.top_arrow);
        bottomArrow = popupView.findViewById(R.id.bottom_arrow);

        // The 400 px width given here is replaced by wrap_content just below.
        popupWindow = new PopupWindow(popupView, 400, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses a 3200 ms auto-dismiss; text is a string resource id and offset goes to computeOffset.
     */
    public void show(View parent, boolean isTopArrowShow, boolean isBottomArrowShow, int text, int offset){
        show(parent, isTopArrowShow, isBottomArrowShow, text, offset, 3200L);
    }

    /**
     * The last parameter is a long; a caller passing an int there reaches the centred overload
     * instead.
     */
    public void show(View parent, boolean isTopArrowShow, boolean isBottomArrowShow, int text, int offset, long dismissOffset){
        if(!popupWindow.isShowing()){

            if(isTopArrowShow){
                topArrow.setVisibility(View.VISIBLE);
            }else {
                topArrow.setVisibility(View.GONE);
            }

            if(isBottomArrowShow){
                bottomArrow.setVisibility(View.VISIBLE);
            }else {
                bottomArrow.setVisibility(View.GONE);
            }

            textView.setText(text);
            int[] offsets = computeOffset(parent, offset);
            popupWindow.setAnimationStyle(R.style.pop_animation);
            popupWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, offsets[0], offsets[1]);
            // Fires after dismissOffset ms; the isShowing check skips a popup already closed
            // through dismiss().
            handler.postDelayed(()->{
                if (popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }
                }
            },dismissOffset);
        }
    }

    /**
     * Shows the popup horizontally centred on the given x position.
     */
    public void show(View parent, boolean isTopArrowShow, boolean isBottomArrowShow, int text, int xPosition, int offset){
        // The popup's x is xPosition minus half its measured width, and it auto-dismisses after a
        // fixed 3000 ms.
        if(!popupWindow.isShowing()){

            if(isTopArrowShow){
                topArrow.setVisibility(View.VISIBLE);
            }else {
                topArrow.setVisibility(View.GONE);
            }

            if(isBottomArrowShow){
                bottomArrow.setVisibility(View.VISIBLE);
            }else {
                bottomArrow.setVisibility(View.GONE);
            }

            textView.setText(text);
            int[] offsets = computeCenteredOffset(parent, xPosition, offset);
            popupWindow.setAnimationStyle(R.style.pop_animation);
            popupWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, offsets[0], offsets[1]);
            handler.postDelayed(() -> {
                if (popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }
                }
            }, 3000L);
        }
    }

    public void dismiss() {
        // Does nothing when the popup isn't showing; errors from dismissing are logged and
        // swallowed.
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private int[] computeOffset(View view, int offset) {
        int[] offsets = new int[2];
        int[] loc_int = new int[2];
        int popHeight;
        int popWidth;
        int left;

        int screenHeight= DisplayUtil.getScreenHeight(view.getContext());
        int screenWidth = DisplayUtil.getScreenWidth(view.getContext());

        // Measuring here gives the popup's size before it is on screen, which the position needs.
        popupView.measure(screenWidth,screenHeight);
        popHeight = popupView.getMeasuredHeight();
        popWidth = popupView.getMeasuredWidth();

        view.getLocationOnScreen(loc_int);
        // Centres the popup over the anchor: anchor at x 100, width 200, popup 300 wide gives left
        // = 100 + 100 - 150 = 50.
        left = loc_int[0] + view.getWidth() / 2 - popWidth / 2;
        // Side of the square arrow, 10dp converted to pixels.
        int size = DisplayUtil.dip2px(view.getContext(), 10.0F);

        // Keep the arrow pointing at the anchor when the popup is clipped by a screen edge
        if(left < 0){
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(size,size);
            // The left edge is off screen, so the margin is the anchor's centre measured from the
            // screen's left edge, less half the arrow.
            params.leftMargin = loc_int[0]+view.getWidth()/2-size/2;
            bottomArrow.setLayoutParams(params);
        }else  if(left+popWidth>screenWidth){
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(size,size);
            // The right edge is past the screen: with screen 1080, popup 400, anchor centre 1000
            // and size 30, the margin is 400 - 80 - 15 = 305.
            params.leftMargin = popWidth - (screenWidth - (loc_int[0] + view.getWidth() / 2))-size/2;
            bottomArrow.setLayoutParams(params);
        }else {
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(size,size);
            // With no edge overflow, the arrow is centred under the centred popup.
            params.gravity = Gravity.CENTER;
            bottomArrow.setLayoutParams(params);
        }

        offsets[0] = left;
        // A negative offset puts the popup's top |offset| px below the anchor's top; otherwise its
        // bottom sits offset px above it: anchor top 500, height 120, offset 20 gives 360; offset
        // -20 gives 520.
        if(offset<0){
            offsets[1] = loc_int[1] - offset;
        }else{
            offsets[1] = loc_int[1] - popHeight - offset;
        }
        // When the notch flag is set, the popup is raised a further 30dp.
        if(ClipSysConfig.isNotchScreen){
            offsets[1] = offsets[1] - DisplayUtil.dip2px(view.getContext(),30.0F);
        }
        return offsets;
    }

    private int[] computeCenteredOffset(View parent, int centerXPosition, int offset) {
        int[] offsets = new int[2];
        int[] loc_int = new int[2];
        int popHeight;
        int popWidth;
        int left;

        int screenHeight = DisplayUtil.getScreenHeight(parent.getContext());
        int screenWidth = DisplayUtil.getScreenWidth(parent.getContext());

        popupView.measure(screenWidth, screenHeight);
        popHeight = popupView.getMeasuredHeight();
        popWidth = popupView.getMeasuredWidth();
        parent.getLocationOnScreen(loc_int);
        // No edge check here, so the arrow is always centred and the popup may extend past a
        // screen edge.
        left = centerXPosition - popWidth / 2;
        int size = DisplayUtil.dip2px(parent.getContext(), 10.0F);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        bottomArrow.setLayoutParams(params);

        offsets[0] = left;
        // Unlike computeOffset, the offset is added, so a positive value moves the popup down from
        // sitting on the parent's top edge.
        offsets[1] = loc_int[1] - popHeight + offset;
        if (ClipSysConfig.isNotchScreen) {
            offsets[1] = offsets[1] - DisplayUtil.dip2px(parent.getContext(), 30.0F);
        }
        return offsets;
    }
}
