/*
 * Answers whether the app holds location or camera permissions, treating devices below API 23 as
 * granted since runtime permissions start there.
 */
package org.quavilia.taxi42.mobile.driver;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionsHelper {

    public static boolean hasBackgroundLocationPermission(Context context){
        // Below API 29 background location has no separate permission, so the foreground check
        // stands in.
        if (Build.VERSION.SDK_INT < 29) return hasLocationPermission(context);

        // 0 is PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == 0;
    }

    public static boolean hasLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) return true;
        // From API 29 this also requires background location, so it is stricter than
        // hasBackgroundLocationPermission, which checks only that one.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == 0
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0
                && (Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == 0);
    }

    public static boolean hasCameraPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) return true;
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == 0;
    }

}
