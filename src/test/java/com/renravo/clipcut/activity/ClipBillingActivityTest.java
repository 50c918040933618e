/*
 * Drives the Pro offer into the billing screen and checks that a tap grants Pro and closes the
 * screen only once the test billing service reports a purchase. A second case runs Settings'
 * restore first and checks that its leftover listener reacts to nothing when the Pro screen later
 * buys.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;

import billing.service.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
        // This first tap comes with no purchase set, so the user stays non-VIP and the screen
        // stays open.
        screen.findViewById(R.id.ll_recommend_billing).performClick();
        // Idling runs whatever the tap posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing.isVIPUser());
        assertFalse(screen.isFinishing());

        BillingService.setPurchasedForTest("pro");
        screen.findViewById(R.id.ll_recommend_billing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(billing.isVIPUser());
        assertTrue(screen.isFinishing());
    }

    /** Settings' restore leaves its listener behind; a later buy on the Pro screen is answered there, not in Settings. */
    @Test
    public void buyAfterSettingsRestoreIsAnsweredOnTheProScreen() {
        // This static is set by hand because the plain Application is used, and it must be in
        // place before Settings starts.
        ClippingApplication.context = RuntimeEnvironment.getApplication();
        ClipSettingActivity settings = Robolectric.setupActivity(ClipSettingActivity.class);
        settings.findViewById(R.id.btn_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.vip_restore), ShadowToast.getTextOfLatestToast());
        settings.finish();
        // Clears the restore toast, so the zero count below covers only the Pro screen's tap.
        ShadowToast.reset();

        ClipRecommendProActivity offer = Robolectric.setupActivity(ClipRecommendProActivity.class);
        offer.findViewById(R.id.ll_recommend_billing).performClick();
        ClipBillingActivity screen = Robolectric.buildActivity(ClipBillingActivity.class,
                shadowOf(offer).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.ll_recommend_billing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No purchase is set, so the absence of a toast, a close and VIP status shows that the
        // Settings listener did not react.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
        assertFalse(BillingManger.getInstance(screen).isVIPUser());
    }
}
