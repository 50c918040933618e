/*
 * Stand-in for the app store's billing service, which this build cannot reach. It always answers
 * that nothing was bought; only a test's own call to setPurchasedForTest changes that.
 */
package billing.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingService {

    public interface PurchasesListener {
        /**
         * Called on the main thread with the ids of the products the user owns.
         */
        void onPurchasesQueried(List<String> ownedProducts);
    }

    private static volatile List<String> ownedForTest = Collections.emptyList();

    private BillingService() {
    }

    /**
     * For tests only: the products the next queries report as owned.
     */
    public static void setPurchasedForTest(String... productIds) {
        List<String> owned = new ArrayList<>();
        Collections.addAll(owned, productIds);
        ownedForTest = owned;
    }

    public static boolean isBillingSupported(Context context) {
        return true;
    }

    /**
     * Answers later on the main thread, as the store does.
     */
    public static void queryPurchases(Context context, PurchasesListener listener) {
        final List<String> owned = new ArrayList<>(ownedForTest);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesQueried(owned));
    }

    /**
     * Starts the purchase of a product. The stand-in opens no store page and charges nothing: it
     * answers as queryPurchases does, so the product is owned only if a test set it.
     */
    public static void launchPurchase(Activity activity, String productId, PurchasesListener listener) {
        queryPurchases(activity, listener);
    }
}
