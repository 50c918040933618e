package com.renravo.clipcut.billing;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import billing.service.BillingService;

/**
 * Knows whether the user has bought the Pro version. The state comes only from the store's answer
 * to checkIsPro, which runs once when the instance is made, or to buyPro; until the store answers
 * the user counts as not Pro.
 */
public class BillingManger {

    public interface updateListener {
        void updateUI();
    }

    /** The store's id of Pro, the one product the app sells. */
    private static final String PRO_PRODUCT = "pro";

    private static BillingManger instance;

    private final Context context;
    private volatile boolean vipUser = false;
    private updateListener listener;

    private BillingManger(Context context) {
        this.context = context;
    }

    public static synchronized BillingManger getInstance(Context context) {
        if (instance == null) {
            // The singleton keeps the application context, not the caller's activity.
            instance = new BillingManger(context.getApplicationContext());
            // The check runs only on first creation; a listener set after its answer arrives
            // doesn't hear it, though isVIPUser has it.
            instance.checkIsPro();
        }
        return instance;
    }

    public boolean isSupportDevice() {
        return BillingService.isBillingSupported(context);
    }

    public boolean isVIPUser() {
        return vipUser;
    }

    /**
     * Asks the store for the user's purchases; the app sells only Pro, so any owned product makes
     * the user Pro. The listener hears about each answer to these checks.
     */
    public void checkIsPro() {
        BillingService.queryPurchases(context, this::onPurchases);
    }

    /**
     * Starts the store's purchase of Pro. The store's answer sets the state as in checkIsPro; only
     * done, the buying screen's, hears about it, not the listener another screen set for its check.
     */
    public void buyPro(Activity activity, updateListener done) {
        BillingService.launchPurchase(activity, PRO_PRODUCT, ownedProducts -> {
            // Each answer replaces the state, and an empty list makes the user not Pro.
            vipUser = !ownedProducts.isEmpty();
            // done is called without a null check, so buyPro needs a listener.
            done.updateUI();
        });
    }

    private void onPurchases(List<String> ownedProducts) {
        vipUser = !ownedProducts.isEmpty();
        if (listener != null) {
            listener.updateUI();
        }
    }

    public void setListener(updateListener listener) {
        this.listener = listener;
    }
}
