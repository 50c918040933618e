/*
 * Text-style panel: it inflates a layout holding three alignment buttons and a shadow seek bar and
 * routes their changes to a TextFixedView. setTextFixedView must be called before any tap,
 * seek-bar change or iniData, because every one of these calls into that view. iniData copies the
 * view's current shadow and alignment into the controls. loadImage and releaseImage pass image
 * lifetime on to the seek bar, and onSizeChanged shrinks fixed row heights on narrow screens.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.edit.TextFixedView;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.alriro.lib.sysutillib.DisplayUtil;


public class SettingView extends FrameLayout {
    private ShadowSeekBar bar;
    private FrameLayout leftLayout,centreLayout,rightLayout;
    private SelectorImageView leftImage,centerImage,rightImage;
    /**
     * Runs the deferred selection updates of the alignment listeners on the thread that built this
     * view.
     */
    private Handler handler = new Handler();
    private TextFixedView textFixedView;

    public SettingView(Context context) {
        super(context);
        iniView();
    }

    /**
     * Called by both constructors, so every instance has its child views found and its listeners
     * set before it is used.
     */
    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_setting_view, this, true);
        bar = (ShadowSeekBar)findViewById(R.id.shadow_seek_bar);
        leftLayout = (FrameLayout)findViewById(R.id.alignment_left_fl);
        centreLayout = (FrameLayout)findViewById(R.id.alignment_centre_fl);
        rightLayout = (FrameLayout)findViewById(R.id.alignment_right_fl);
        leftImage = (SelectorImageView) findViewById(R.id.alignment_left_img);
        centerImage = (SelectorImageView) findViewById(R.id.alignment_centre_img);
        rightImage = (SelectorImageView) findViewById(R.id.alignment_right_img);

        // Each alignment cell and its icon share one listener, so a tap on either one has the same
        // effect.
        leftLayout.setOnClickListener(leftClick);
        leftImage.setOnClickListener(leftClick);
        centreLayout.setOnClickListener(centerClick);
        centerImage.setOnClickListener(centerClick);
        rightLayout.setOnClickListener(rightClick);
        rightImage.setOnClickListener(rightClick);


        // The paths are relative asset paths for the normal and pressed icons, and they must be
        // set before loadImage reads them.
        leftImage.setImgPath("text/text_ui/img_alignment_left.png");
        leftImage.setImgPressedPath("text/text_ui/img_alignment_left_pressed.png");
        centerImage.setImgPath("text/text_ui/img_alignment_center.png");
        centerImage.setImgPressedPath("text/text_ui/img_alignment_center_pressed.png");
        rightImage.setImgPath("text/text_ui/img_alignment_right.png");
        rightImage.setImgPressedPath("text/text_ui/img_alignment_right_pressed.png");
        leftImage.loadImage();
        centerImage.loadImage();
        rightImage.loadImage();

        // Left is shown as selected until iniData reports the real alignment.
        leftImage.setSelected(true);
        bar.setListener(new ShadowSeekBar.onShadowSeekBarListener() {
            @Override
            public void onChanged(int position) {
                // Positions 0 to 9 each pick one shadow direction, and any other value changes
                // nothing. iniData sets the bar to a constant's index in SHADOWALIGN.values(), so
                // this order must match the enum's declaration order for a value to read back as
                // the same shadow.
                switch (position){
                    case 0:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                        break;
                    case 1:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.CENTER);
                        break;
                    case 2:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.TOP);
                        break;
                    case 3:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_TOP);
                        break;
                    case 4:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT);
                        break;
                    case 5:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                        break;
                    case 6:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.BOTTOM);
                        break;
                    case 7:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT_BOTTOM);
                        break;
                    case 8:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT);
                        break;
                    case 9:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT_TOP);
                        break;
                }

            }
        });
    }

    private OnClickListener leftClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The alignment is applied at once, but the icon selection changes only 100 ms later
            // through the handler.
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.LEFT);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Exactly one icon ends up selected. The center and right listeners below
                    // follow the same pattern for their own icons.
                    leftImage.setSelected(true);
                    centerImage.setSelected(false);
                    rightImage.setSelected(false);
                }
            }, 100);

        }
    };
    private OnClickListener centerClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.CENTER);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftImage.setSelected(false);
                    centerImage.setSelected(true);
                    rightImage.setSelected(false);
                }
            }, 100);

        }
    };
    private OnClickListener rightClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftImage.setSelected(false);
                    centerImage.setSelected(false);
                    rightImage.setSelected(true);
                }
            }, 100);


        }
    };
    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
    /**
     * Finds the current shadow's index in SHADOWALIGN.values() and moves the bar there. If nothing
     * matches, the bar keeps its position. The alignment switch then selects the matching icon,
     * and any value other than LEFT, CENTER or RIGHT leaves the icons as they were.
     */
    public void iniData(){
        TextDrawer.SHADOWALIGN align = textFixedView.getTextDrawer().getPaintShadowLayer();
        for (int i = 0; i < TextDrawer.SHADOWALIGN.values().length; i++) {
            if(align==TextDrawer.SHADOWALIGN.values()[i]){
                bar.setNowPosition(i);
                break;
            }
        }

        TextDrawer.TEXTALIGN textalign = textFixedView.getTextDrawer().getTextAlign();
        switch (textalign){
            case LEFT:
                leftImage.setSelected(true);
                centerImage.setSelected(false);
                rightImage.setSelected(false);
                break;
            case CENTER:
                leftImage.setSelected(false);
                centerImage.setSelected(true);
                rightImage.setSelected(false);
                break;
            case RIGHT:
                leftImage.setSelected(false);
                centerImage.setSelected(false);
                rightImage.setSelected(true);
                break;
        }
    }
    /**
     * Pairs with releaseImage, and both act only on the seek bar.
     */
    public void loadImage(){
        bar.loadImage();
    }
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Applies only when DisplayUtil reports a screen width of 480 or less. Because it runs on
        // every size change, the reduced heights are set again each time.
        if (DisplayUtil.getScreenWidth(getContext()) <= 480) {//smallphone
            //adjust layout paras
            View top = findViewById(R.id.ll_1);
            // The cast requires this child's parent in the inflated layout to be a LinearLayout,
            // or it throws a ClassCastException.
            LinearLayout.LayoutParams topPara = (LinearLayout.LayoutParams) top.getLayoutParams();
            // The rows get 70, 30, 40 and 30 dp, each converted to pixels for the current display.
            topPara.height = DisplayUtil.dip2px(getContext(), 70.0F);
            top.setLayoutParams(topPara);

            View topBottom = findViewById(R.id.text_1);
            LinearLayout.LayoutParams topBottomPara = (LinearLayout.LayoutParams) topBottom.getLayoutParams();
            topBottomPara.height = DisplayUtil.dip2px(getContext(), 30.0F);
            topBottom.setLayoutParams(topBottomPara);

            View center = findViewById(R.id.ll_3);
            LinearLayout.LayoutParams centerPara = (LinearLayout.LayoutParams) center.getLayoutParams();
            centerPara.height = DisplayUtil.dip2px(getContext(), 40.0F);
            center.setLayoutParams(centerPara);

            View bottom = findViewById(R.id.text_2);
            LinearLayout.LayoutParams bottomPara = (LinearLayout.LayoutParams) bottom.getLayoutParams();
            bottomPara.height = DisplayUtil.dip2px(getContext(), 30.0F);
            bottom.setLayoutParams(bottomPara);
        }
    }
    public void releaseImage(){
        bar.releaseImage();
    }

    /**
     * Must be set before any listener fires or iniData runs, because those calls use this field
     * without a null check.
     */
    public void setTextFixedView(TextFixedView textFixedView) {
        this.textFixedView = textFixedView;
    }
}
