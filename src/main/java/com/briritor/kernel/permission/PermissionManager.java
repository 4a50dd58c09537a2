/*
 * Holds one Activity in static state through a weak reference and sends every permission request
 * through a single private method that checks the current grant before asking. Each public method
 * names one permission, and each request asks for just that permission.
 */
package com.briritor.kernel.permission;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;

import android.content.pm.PackageManager;

/**
 * Asks for runtime permissions from the screen that last registered with setActivity; a
 * permission already granted is not asked for again.
 */
public class PermissionManager {
    /**
     * The reference is weak so a finished Activity can be collected. It starts empty, so requests
     * made before setActivity are skipped.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private static void request(String permission) {
        Activity activity = activityRef.get();
        if (activity != null && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Every request uses code 0, so a result callback cannot tell these requests apart by
            // code.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        }
    }

    public static void requestFind_LocationPermissions() {
        request(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestCoarseLocationPermissions() {
        request(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestStoragePermissions() {
        request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
