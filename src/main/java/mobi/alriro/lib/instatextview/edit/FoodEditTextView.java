/*
 * Runs a full-screen overlay for editing one text item, with a TextFixedView editor, a left and a
 * right dot toggle, and a finish button. editText(TextDrawer) loads a drawer into the editor and
 * opens the soft keyboard. finishEditText hands the drawer back to the attached InstaTextView, and
 * cancelEdit asks that view to drop the edit. onSizeChanged compares each new height with the
 * first one it saw, so when the keyboard closes and the height returns to that value, the edit is
 * cancelled. setInstaTextView must be called before finish or cancel can reach anything, and
 * visibility changes load or free the editor's images.
 */
package mobi.alriro.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.Imager;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 可编辑文本用view
 */
public class FoodEditTextView extends FrameLayout{

    View rootLayout;
    private FrameLayout editLayout;
    private View leftDotBtn;
    private View rightDotBtn;
    private View finishButton;
    private TextFixedView editText;
    private InstaTextView instaTextView;
    private ImageView leftDotImage;
    private ImageView rightDotImage;
    private SelectorImageView finishImage;
    private InputMethodManager imm;
    private Handler handler = new Handler();
    /**
     * True while the keyboard is expected to be open. editText sets it and finishEditText clears
     * it, and onSizeChanged only acts while it is true, so closing the keyboard through finish
     * does not also cancel.
     */
    private boolean showInputFlag = true;

    private TextDrawer curTextDrawer;

    /**
     * Holds the height from the first onSizeChanged call, which later heights are measured
     * against. Zero means no size has been seen yet.
     */
    private int topViewHeight = 0;

    public FoodEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniView();
    }

    public FoodEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public FoodEditTextView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent ignores the root's XML layout params; the view is attached
        // by addView at the end of this method.
        rootLayout = inflater.inflate(R.layout.food_edit_text_view, null);
        editLayout=(FrameLayout) rootLayout.findViewById(R.id.edit_layout);
        leftDotBtn = rootLayout.findViewById(R.id.bottom_left_dot);
        rightDotBtn = rootLayout.findViewById(R.id.bottom_right_dot);
        finishButton = rootLayout.findViewById(R.id.bottom_finish);
        editText = (TextFixedView) rootLayout.findViewById(R.id.editText1);
        leftDotImage = (ImageView) rootLayout.findViewById(R.id.image_left_dot);
        rightDotImage = (ImageView) rootLayout.findViewById(R.id.image_right_dot);
        finishImage = (SelectorImageView) rootLayout.findViewById(R.id.image_finish);
        finishImage.setImgPath("text/text_ui/tag_ok.png");
        finishImage.setImgPressedPath("text/text_ui/tag_ok_pressed.png");
        finishImage.loadImage();
        finishImage.setTouchFlag(false);
        imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Acts only when the left dot is not already selected. It replaces any attached imager
        // drawables with a single left dot, marks the drawer as left-dotted and sets the drawer
        // back on the editor so it redraws.
        OnClickListener leftClick = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!leftDotImage.isSelected()) {
                    setLeftDotSelected();
                    curTextDrawer = editText.getTextDrawer();
                    curTextDrawer.cleanImagerDrawable();
                    Imager.LeftDrawable l=new Imager.LeftDrawable(curTextDrawer, getResources().getDrawable(R.drawable
                            .shape_dot_white), new RectF(-10f, -0.5f, 0.4f, 1));
                    // The left drawable goes in the second slot of setImagerDrawable; the right
                    // click below uses the fourth slot.
                    curTextDrawer.setImagerDrawable(null, l, null, null ,null);
                    curTextDrawer.setLeftDot(true);
                    editText.setTextDrawer(curTextDrawer);
                }
            }
        };
        // Mirrors the left click, but attaches a right dot and clears the drawer's left-dot flag.
        OnClickListener rightClick= new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!rightDotImage.isSelected()) {
                    setRightDotSelected();
                    curTextDrawer = editText.getTextDrawer();
                    curTextDrawer.cleanImagerDrawable();
                    Imager.RightDrawable r=new Imager.RightDrawable(curTextDrawer, getResources().getDrawable(R.drawable
                            .shape_dot_white), new RectF(10f, -0.5f, 0.4f, 1));
                    curTextDrawer.setImagerDrawable(null, null, null, r ,null);
                    curTextDrawer.setLeftDot(false);
                    editText.setTextDrawer(curTextDrawer);
                }
            }
        };
        OnClickListener finishClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishEditText(editText.getTextDrawer());
            }
        };
        // Each text button and its image share one listener, so tapping either one has the same
        // effect.
        leftDotBtn.setOnClickListener(leftClick);
        rightDotBtn.setOnClickListener(rightClick);
        finishButton.setOnClickListener(finishClick);
        leftDotImage.setOnClickListener(leftClick);
        rightDotImage.setOnClickListener(rightClick);
        finishImage.setOnClickListener(finishClick);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.getScreenWidth(getContext()),
                DisplayUtil.getScreenHeight(getContext()));
        editLayout.setLayoutParams(params);
        addView(rootLayout);
    }

    private void setLeftDotSelected() {
        leftDotImage.setSelected(true);
        rightDotImage.setSelected(false);
    }

    private void setRightDotSelected() {
        leftDotImage.setSelected(false);
        rightDotImage.setSelected(true);
    }


    /**
     * Posts the visibility change to the handler, so it runs on a later pass of the handler's
     * looper instead of at once.
     */
    private void showView(final View view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * 放弃编辑文本
     */
    public void cancelEdit() {
        // Does nothing without an attached InstaTextView. It does not clear the editor or hide the
        // keyboard itself.
        if(instaTextView != null){
            instaTextView.callFinishEditText();
            instaTextView.cancelEdit();
        }
    }


    /**
     * 编辑文本
     */
    public void editText(TextDrawer textDrawer) { //要编辑的文本
        // A null drawer is ignored and leaves the editor as it was.
        if(textDrawer == null){
            return;
        }
        editText.setTextDrawer(textDrawer);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        imm.showSoftInput(editText,0);
        showInputFlag = true;
        editText.setPaintShadowLayer(TextDrawer.SHADOWALIGN.FOODTEXT);
        // Restores the toggle selection from the loaded drawer so the dots match the text being
        // edited.
        if(editText.getTextDrawer().isLeftDot()){
            setLeftDotSelected();
        }else{
            setRightDotSelected();
        }
        invalidate();
    }

    public void finishEditText(TextDrawer textDrawer) {
        // The editor is cleared first. The finish click has already read the drawer it passes in,
        // so that reference survives.
        editText.setTextDrawer(null);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
        // Cleared before the keyboard's resize reaches onSizeChanged, so that resize does not
        // trigger cancelEdit.
        showInputFlag = false;
        if(instaTextView != null){
            instaTextView.finishEditText(textDrawer);
            instaTextView.callFinishEditText();
        }
    }


    public InstaTextView getInstaTextView() {
        return instaTextView;
    }


    /**
     * Stays false until the first posted size check with the keyboard active. That first run only
     * records the layout and never cancels.
     */
    private boolean onCreateFlag = false;
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        // Example: the first height is 1920, so topViewHeight is 1920. If the keyboard opens and
        // the height becomes 1100, diff is 820 and nothing is cancelled. When the height returns
        // to 1920, diff is 0 and cancelEdit runs if the view is visible.
        if(topViewHeight == 0){
            topViewHeight = h;
        }
        // Posted so that it runs after the current layout pass, using the captured w and h.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imm != null && showInputFlag) {
                    if (imm.isActive()){
                        // Resizes editLayout to the new size so the editor fits the space left
                        // beside the keyboard.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
                        editLayout.setLayoutParams(params);
                        int diff = topViewHeight - h;

                        // back at the original height means the soft keyboard was closed
                        if(onCreateFlag && getVisibility() == View.VISIBLE ){
                            if(diff == 0){
                                cancelEdit();
                            }
                        }
                        if(!onCreateFlag){
                            onCreateFlag = true;
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so touches are consumed by the overlay and never reach the views
        // beneath it.
        super.onTouchEvent(event);
        return true;
    }

    public void releaseImage(ImageView imageView){
        if(imageView != null){
            // The image must be a BitmapDrawable or null, because it is cast without a check.
            BitmapDrawable bmpDraw=(BitmapDrawable) imageView.getDrawable();
            if(bmpDraw != null){
                imageView.setBackgroundResource(0);
                bmpDraw.setCallback(null);
                Bitmap bmp=bmpDraw.getBitmap();
                // Skips bitmaps that are already recycled. After recycling, the view's reference
                // is cleared so the recycled bitmap is not drawn.
                if(bmp != null && !bmp.isRecycled()){
                    bmp.recycle();
                }
                imageView.setImageBitmap(null);
            }
            // A collection is requested whenever a non-null view is passed, even if it held no
            // drawable.
            System.gc();
        }
    }

    public void setInstaTextView(InstaTextView instaTextView) {
        this.instaTextView = instaTextView;
    }

    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);
        // VISIBLE reloads the editor's images, and INVISIBLE disposes the editor and frees the
        // finish image. GONE does neither.
        if(visibility == VISIBLE){
            editText.loadImage();
        }else if(visibility == INVISIBLE){
            editText.dispose();
            finishImage.releaseImage();
        }
    }

}
