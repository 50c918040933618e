package com.briveno.clipping.clipcut.videomaker.videopro.libbackads;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.briveno.clipping.clipcut.videomaker.videopro.other.ModUtils;

public class BackAdsUtils {

    public static void funBackBoosterToMain(final Activity context, String name_view) {
        final ViewGroup mLayout = context.findViewById(ModUtils.findViewId(context, name_view));
        mLayout.setVisibility(View.VISIBLE);
        // show the layout briefly, then hide it and close the activity
        new CountDownTimer(1500L, 1000L) {
            public void onTick(long l) {
            }

            public void onFinish() {
                mLayout.setVisibility(View.GONE);
                context.finish();
            }
        }.start();
    }



}
