package com.renravo.clipcut.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The activities a test builds. The test's @After closes them (pause, stop, destroy), so that the
 * players of their previews stop with the test instead of running into the next one.
 */
final class OpenedActivities {
    /**
     * Static, so entries outlive a test unless closeAll runs; every build adds one here.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private OpenedActivities() {
    }

    static <T extends Activity> ActivityController<T> build(Class<T> type) {
        return build(type, null);
    }

    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        return controller;
    }

    /** The controller that built the activity. */
    static ActivityController<?> of(Activity activity) {
        for (ActivityController<?> controller : OPENED) {
            // Compared by identity, so only an activity built through this class is found.
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not opened here: " + activity);
    }

    /** Closes those still open, the last opened first. */
    static void closeAll() {
        // Last opened first, so an activity closes before the one built ahead of it.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            // Activities the test already destroyed are skipped rather than run through pause,
            // stop and destroy again.
            if (!OPENED.get(i).get().isDestroyed()) {
                OPENED.get(i).close();
            }
        }
        OPENED.clear();
        // Runs what the closing posted to the main looper now, not in the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
