/* Stand-in for the Flurry analytics agent (no analytics service here): events go nowhere. */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    /**
     * The event is dropped here. Flurry would record it.
     */
    public static void logEvent(String eventId) {
    }

    public static class Builder {
        public void build(Context context, String apiKey) {
        }
    }
}
