/*
 * Shows a promotional screen for paid features, sizes its images from the screen width, applies
 * the app font to its labels, and opens the billing screen from a bottom button. A custom scroll
 * view reports reaching the top or the bottom, and the button is hidden or shown with an animation
 * in response. onCreate inflates the layout first, then mirrors the back icon for Arabic, sizes
 * views, sets fonts and wires clicks; every step after inflation looks views up by id, so it must
 * come after setContentView. onDestroy detaches the scroll listener that initView registers.
 */
package com.renravo.clipcut.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.view.ScrollBottomScrollView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ClipRecommendProActivity extends FragmentActivityTemplate {
    /**
     * Kept as a field so onDestroy can clear the listener set in initView.
     */
    private ScrollBottomScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_pro);

        // Only when ClipSysConfig.isArabic is set is the back icon replaced by a mirrored copy;
        // otherwise the layout's own image stays.
        if(ClipSysConfig.isArabic){
            setScaleBack();
        }

        initView();
        initTypeFace();
        initDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // scrollView is assigned only in initView, so it is null if onCreate stopped before that
        // point.
        if (scrollView != null) {
            scrollView.clearListener();
        }
    }

    private void initDate(){
       findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               ClipRecommendProActivity.this.finish();
               // Called right after finish so the close uses these animations instead of the
               // default transition.
               ClipRecommendProActivity.this.overridePendingTransition(R.anim.top_exit,R.anim.top_out);
           }
       });

        findViewById(R.id.ll_recommend_billing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so leaving the billing screen returns here.
                Intent intent=new Intent(ClipRecommendProActivity.this,ClipBillingActivity.class);
                startActivity(intent);
                ClipRecommendProActivity.this.overridePendingTransition(R.anim.top_in,R.anim.top_exit);
            }
        });

    }

    private void initTypeFace(){
        // The array size must match the twenty slots filled below; an unfilled slot, or an id
        // missing from the layout, would give a null and make setTypeface throw.
        TextView [] arr=new TextView[20];
        arr[0]=((TextView)findViewById(R.id.txt_recommand_free));
        arr[1]=((TextView)findViewById(R.id.txt_look_the_benefits));
        arr[2]=((TextView)findViewById(R.id.txt_remove_ad_auto));
        arr[3]=((TextView)findViewById(R.id.txt_recommend_01));
        arr[4]=((TextView)findViewById(R.id.txt_remove_watermark));
        arr[5]=((TextView)findViewById(R.id.txt_recommend_02));
        arr[6]=((TextView)findViewById(R.id.txt_recommend_03));
        arr[7]=((TextView)findViewById(R.id.txt_original));
        arr[8]=((TextView)findViewById(R.id.txt_shake));
        arr[9]=((TextView)findViewById(R.id.txt_rgb));
        arr[10]=((TextView)findViewById(R.id.txt_glitch));
        arr[11]=((TextView)findViewById(R.id.txt_premium_transitions));
        arr[12]=((TextView)findViewById(R.id.txt_recommend_04));
        arr[13]=((TextView)findViewById(R.id.txt_continuous_production));
        arr[14]=((TextView)findViewById(R.id.txt_recommend_05));
        arr[15]=((TextView)findViewById(R.id.txt_vip_stickers));
        arr[16]=((TextView)findViewById(R.id.txt_movie));
        arr[17]=((TextView)findViewById(R.id.txt_fashion));
        arr[18]=((TextView)findViewById(R.id.txt_Unique));
        arr[19]=((TextView)findViewById(R.id.txt_recommend_glitches));

        for(int i=0;i<arr.length;i++){
            arr[i].setTypeface(ClippingApplication.TextFont);
        }

    }


    private void initView(){
        // Half of the screen width minus 24dp, used for square images; e.g. 1080px wide at density
        // 3 gives 24dp = 72px and (1080 - 72) / 2 = 504, so each image is 504 x 504.
        int m=(DisplayUtil.getScreenWidth(this)-DisplayUtil.dip2px(this,24.0F))/2;
        ImageView img_recommend_01= (ImageView) findViewById(R.id.img_recommend_01);
        // Editing the params object in place takes effect because the views have not been laid out
        // yet during onCreate.
        img_recommend_01.getLayoutParams().width=m;
        img_recommend_01.getLayoutParams().height=m;

        ImageView img_recommend_02= (ImageView) findViewById(R.id.img_recommend_02);
        img_recommend_02.getLayoutParams().width=m;
        img_recommend_02.getLayoutParams().height=m;

        ImageView img_recommend_03= (ImageView) findViewById(R.id.img_recommend_03);
        img_recommend_03.getLayoutParams().width=m;
        img_recommend_03.getLayoutParams().height=m;

        ImageView img_recommend_04= (ImageView) findViewById(R.id.img_recommend_04);
        img_recommend_04.getLayoutParams().width=m;
        img_recommend_04.getLayoutParams().height=m;

        ImageView img_recommend_05= (ImageView) findViewById(R.id.img_recommend_05);
        img_recommend_05.getLayoutParams().width=m;
        img_recommend_05.getLayoutParams().height=m;

        ImageView img_recommend_06= (ImageView) findViewById(R.id.img_recommend_06);
        img_recommend_06.getLayoutParams().width=m;
        img_recommend_06.getLayoutParams().height=m;

        ImageView img_recommend_07= (ImageView) findViewById(R.id.img_recommend_07);
        img_recommend_07.getLayoutParams().width=m;
        img_recommend_07.getLayoutParams().height=m;

        ImageView img_recommend_08= (ImageView) findViewById(R.id.img_recommend_08);
        img_recommend_08.getLayoutParams().width=m;
        img_recommend_08.getLayoutParams().height=m;

        // m is reused as the full width minus 24dp for the wide banner images.
        m=DisplayUtil.getScreenWidth(this)-DisplayUtil.dip2px(this,24.0F);

        ImageView img_remove_ad= (ImageView) findViewById(R.id.img_remove_ad);
        img_remove_ad.getLayoutParams().width=m;
        // Keeps a 672:374 width-to-height ratio; with m = 1008, 1008 * 374 / 672 = 561.
        // Multiplying before dividing avoids losing precision to integer division.
        int a=m*374/672;
        img_remove_ad.getLayoutParams().height=a;

        ImageView img_remove_water= (ImageView) findViewById(R.id.img_remove_water);
        img_remove_water.getLayoutParams().width=m;
        img_remove_water.getLayoutParams().height=a;

        ImageView img_premium= (ImageView) findViewById(R.id.img_premium);
        img_premium.getLayoutParams().width=m;
        // Same approach with a 672:420 ratio; m = 1008 gives 630.
        img_premium.getLayoutParams().height=m*420/672;

        TextView txt_buy_monthly = (TextView) findViewById(R.id.txt_buy_monthly);
        txt_buy_monthly.setTypeface(ClippingApplication.TextFont);

        final LinearLayout ll_recommend_billing = (LinearLayout) findViewById(R.id.ll_recommend_billing);
        scrollView = (ScrollBottomScrollView) findViewById(R.id.sl_recommend);
        scrollView.setScrollListener(new ScrollBottomScrollView.ScrollListener() {
            @Override
            public void srcllTop() {
                // The visibility check makes repeated top callbacks do nothing once the button is
                // already gone, so the animation is not restarted.
                if (ll_recommend_billing.getVisibility() == View.VISIBLE) {
                    // Cancels any show animation still running before the hide animation is
                    // attached.
                    ll_recommend_billing.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(ClipRecommendProActivity.this, R.anim.down_show_anim);
                    ll_recommend_billing.setAnimation(animation);
                    ll_recommend_billing.setVisibility(View.GONE);
                }
            }

            @Override
            public void srollToBottom() {
                // Mirrors the top case: only a hidden button is shown again, so repeated bottom
                // callbacks are ignored.
                if (ll_recommend_billing.getVisibility() == View.GONE) {
                    ll_recommend_billing.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(ClipRecommendProActivity.this, R.anim.up_show_anim);
                    ll_recommend_billing.setAnimation(animation);
                    ll_recommend_billing.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    private void setScaleBack(){
        ImageView img_back= (ImageView) findViewById(R.id.img_back);
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        // A blank bitmap of the same size and pixel config receives the flipped drawing.
        Bitmap bp=Bitmap.createBitmap(maskBitmap.getWidth(),maskBitmap.getHeight(),maskBitmap.getConfig());
        Canvas canvas=new Canvas(bp);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        // Mirror the back icon horizontally for right-to-left layouts
        Matrix mtx=new Matrix();
        // Scaling x by -1 moves pixels to negative x, and the translate by the width shifts them
        // back into range; e.g. with width 48, x = 0 maps to 48 and x = 48 maps to 0.
        mtx.setScale(-1,1);
        mtx.postTranslate(maskBitmap.getWidth(),0);
        canvas.drawBitmap(maskBitmap,mtx,paint);
        // The mirrored copy replaces the icon set in the layout; the decoded original is only used
        // as the drawing source.
        img_back.setImageBitmap(bp);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with no enter animation and the top_out exit animation; returning
        // false without calling super skips the default back handling, while other keys go to the
        // superclass.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0,R.anim.top_out);
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
