package com.renravo.clipcut.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * The purchase screen that the Pro offer opens: it lists what Pro gives, and its buy button starts
 * the store's purchase of Pro. It closes once the store reports the user as Pro; any other answer
 * leaves it open.
 */
public class ClipBillingActivity extends FragmentActivityTemplate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        ((TextView) findViewById(R.id.txt_title)).setTypeface(ClippingApplication.TextFont);
        ((TextView) findViewById(R.id.txt_buy_monthly)).setTypeface(ClippingApplication.TextFont);

        // The back button and the close after a purchase share the top_out exit animation.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.top_exit, R.anim.top_out);
            }
        });

        findViewById(R.id.ll_recommend_billing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is fetched on each tap, and buyPro is given this screen to start the
                // purchase from.
                final BillingManger billing = BillingManger.getInstance(ClipBillingActivity.this);
                billing.buyPro(ClipBillingActivity.this, new BillingManger.updateListener() {
                    @Override
                    public void updateUI() {
                        // updateUI can come for any store answer. Only a Pro user closes the
                        // screen, with no enter animation for the screen below.
                        if (billing.isVIPUser()) {
                            finish();
                            overridePendingTransition(0, R.anim.top_out);
                        }
                    }
                });
            }
        });
    }
}
