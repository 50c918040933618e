package ads.sdk.core.config;

import android.content.Context;

/**
 * Stand-in for the interface of the China-only ad module that ClippingApplication loads by
 * reflection. The module itself stays absent, so nothing implements this and ad setup is skipped.
 */
public interface AdSdkInitializer {
    void init(String appId, Context context);

    void start(Context context);
}
