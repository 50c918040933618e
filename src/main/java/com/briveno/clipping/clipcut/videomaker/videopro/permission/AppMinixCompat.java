package com.briveno.clipping.clipcut.videomaker.videopro.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Runtime permission checks over a list of permissions.
 */
public class AppMinixCompat {

    /**
     * An empty list gives true; otherwise every permission must be granted.
     */
    public static boolean isGrantedPermission(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The answer arrives in the activity's onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True when the system would still show its prompt for at least one of the permissions, false
     * when the user has turned all of them down for good.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, List<String> permissions) {
        // An empty list gives false. The system also answers false before the first request and
        // for granted permissions.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
