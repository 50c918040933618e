/*
 * Stand-in for Flurry's remote config (no config service here): a fetch fails, which the listeners
 * hear on the main thread, and every value is its default.
 */
package com.flurry.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FlurryConfig {
    private static final FlurryConfig instance = new FlurryConfig();
    private final List<FlurryConfigListener> listeners = new ArrayList<>();

    public static FlurryConfig getInstance() {
        return instance;
    }

    public void registerListener(FlurryConfigListener listener) {
        listeners.add(listener);
    }

    /**
     * Every fetch reports an error with no retry. Flurry would query its config service.
     */
    public void fetchConfig() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (FlurryConfigListener listener : new ArrayList<>(listeners)) {
                listener.onFetchError(false);
            }
        });
    }

    public boolean activateConfig() {
        return false;
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }
}
