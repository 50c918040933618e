// Stand-in for the ad SDK's start-up interface: ClippingApplication loads the China-only ad module
// by reflection and starts it through this type. That module is not part of this build, so nothing
// implements it and start-up goes on without ads.
package ads.sdk.core.config;

import android.content.Context;

public interface AdSdkInitializer {
    void init(String appId, Context context);

    void start(Context context);
}
