package com.renravo.clipcut.utils;

import android.content.Context;

/**
 * Start-up work that may run off the main thread after the home screen is up.
 */
public class AppInitializer {

    /**
     * Copies the bundled sound effects out of the assets, so the player can open them as files.
     */
    public static void init(Context context) {
        // Runs on the calling thread; this method adds no synchronisation of its own.
        AssetAudioCopier.copyAudioEffects(context);
    }
}
