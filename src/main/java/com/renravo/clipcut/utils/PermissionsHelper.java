package com.renravo.clipcut.utils;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions on behalf of an activity and tells it the outcome. create must run
 * before the activity starts (in onCreate), because the result callback is registered there.
 */
public class PermissionsHelper {

    public interface Callback {
        void onPermissionsSatisfied();

        void onPermissionsFailed(String[] permissions);
    }

    private final FragmentActivity activity;
    private final Callback callback;
    private final ActivityResultLauncher<String[]> launcher;
    private String[] requested = new String[0];

    /**
     * One object is the context, the owner of the result launcher and the callback, so an activity
     * must implement Callback to use this.
     */
    private <A extends FragmentActivity & Callback> PermissionsHelper(A activity) {
        this.activity = activity;
        this.callback = activity;
        // Registering after the activity has started throws IllegalStateException.
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                this::onResult);
    }

    public static <A extends FragmentActivity & Callback> PermissionsHelper create(A activity) {
        return new PermissionsHelper(activity);
    }

    /**
     * Runtime permissions exist from Android 6.
     */
    public static boolean isRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Asks for those of the permissions not granted yet; when all are granted already the
     * callback hears so at once.
     */
    public void request(String... permissions) {
        // All the permissions asked for are kept, not just the missing ones, so isGranted checks
        // the whole set later.
        requested = permissions;
        List<String> missing = missing(permissions);
        if (missing.isEmpty()) {
            // This runs synchronously inside request, before it returns.
            callback.onPermissionsSatisfied();
        } else {
            // Only missing permissions go to the system, so the result map and any failure list
            // name only those.
            launcher.launch(missing.toArray(new String[0]));
        }
    }

    public boolean hasPermissions(String[] permissions) {
        return missing(permissions).isEmpty();
    }

    /**
     * Whether everything from the last request is granted now.
     */
    public boolean isGranted() {
        return hasPermissions(requested);
    }

    /**
     * An empty map, as when the request is interrupted, has no denials and so reports success;
     * isGranted can confirm.
     */
    private void onResult(Map<String, Boolean> results) {
        List<String> denied = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : results.entrySet()) {
            if (!entry.getValue()) {
                denied.add(entry.getKey());
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionsSatisfied();
        } else {
            callback.onPermissionsFailed(denied.toArray(new String[0]));
        }
    }

    /**
     * Keeps the input order and any duplicates.
     */
    private List<String> missing(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
