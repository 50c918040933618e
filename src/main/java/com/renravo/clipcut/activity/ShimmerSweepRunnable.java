package com.renravo.clipcut.activity;

/**
 * Runnable posted from the video screen that triggers the shimmer light's sweep() on the UI thread.
 */
class ShimmerSweepRunnable implements Runnable {
    final ClipVideoActivity activity;

    ShimmerSweepRunnable(ClipVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reads shimmerLight when the runnable runs, not when it is posted.
        activity.shimmerLight.sweep();
    }
}
