/*
 * Checks that BillingManger reports the user as pro only after the BillingService test stub holds
 * a purchase and the main looper has run the posted answer. The instance comes from getInstance
 * and may already exist, so the update count is reset after the first idle. The test then clears
 * the purchase and checks once more, so the instance is left not pro.
 */
package com.renravo.clipcut.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import billing.service.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingMangerTest {
    @Test
    public void userIsProOnlyOnceTheStoreReportsAPurchase() {
        BillingManger billing = BillingManger.getInstance(RuntimeEnvironment.getApplication());
        int[] updates = {0};
        billing.setListener(() -> updates[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing.isVIPUser());
        // Only the two checks below should count, whatever an earlier answer added.
        updates[0] = 0; // another test may have made the instance and had its first answer

        billing.checkIsPro();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing.isVIPUser());

        BillingService.setPurchasedForTest("pro");
        billing.checkIsPro();
        // Right after checkIsPro the flag is still false; the answer takes effect only when the
        // main looper runs.
        assertFalse(billing.isVIPUser());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(billing.isVIPUser());
        // One update from the check without a purchase (206) and one from the check with it (211).
        assertEquals(2, updates[0]);
        // Called with no product names, the stub holds no purchase again.
        BillingService.setPurchasedForTest();
        billing.checkIsPro();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
