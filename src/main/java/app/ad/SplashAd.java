/*
 * Splash ad contract: shows into a RelativeLayout for a key, with stop, resume and back-press
 * hooks.
 */
package app.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * 开屏接口类
 */
public interface SplashAd {
    void show(Activity activity, RelativeLayout rlsp, String adKey);

    void onStop();

    void setCanJump(boolean canJump);

    void initAD();

    void onResume();

    RelativeLayout getRlsp();

    boolean onBack();
}
