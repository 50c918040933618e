package com.renravo.clipcut.activity;

/**
 * Runnable posted from the video screen that triggers the shimmer effect's b() on the UI thread.
 */
class ClipVideoActivity$24 implements Runnable {
    final ClipVideoActivity activity;

    ClipVideoActivity$24(ClipVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.shimmerLight.b();
    }
}
