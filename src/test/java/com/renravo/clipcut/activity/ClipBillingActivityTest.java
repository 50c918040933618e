package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.billing.BillingManger;

import billing.service.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipBillingActivityTest {
    @After
    public void storeForgetsThePurchase() {
        BillingService.setPurchasedForTest();
        BillingManger.getInstance(RuntimeEnvironment.getApplication()).checkIsPro();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingFromTheProOfferMakesProOnlyWhenTheStoreSaysPaid() {
        ClipRecommendProActivity offer = Robolectric.setupActivity(ClipRecommendProActivity.class);
        offer.findViewById(R.id.ll_recommend_billing).performClick();
        Intent started = shadowOf(offer).getNextStartedActivity();
        assertEquals(ClipBillingActivity.class.getName(), started.getComponent().getClassName());

        ClipBillingActivity screen = Robolectric.buildActivity(ClipBillingActivity.class, started).setup().get();
        BillingManger billing = BillingManger.getInstance(screen);
        screen.findViewById(R.id.ll_recommend_billing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing.isVIPUser());
        assertFalse(screen.isFinishing());

        BillingService.setPurchasedForTest("pro");
        screen.findViewById(R.id.ll_recommend_billing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(billing.isVIPUser());
        assertTrue(screen.isFinishing());
    }
}
