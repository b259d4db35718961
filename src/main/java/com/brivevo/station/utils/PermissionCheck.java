/*
 * Checks that the hosting activity holds each permission in a fixed list, and asks for the whole
 * list when any one is missing.
 */
package com.brivevo.station.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionCheck {
    private Activity activity;
    public static final String[] permissionCheck = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.BROADCAST_STICKY
    };
    public static final int PERMISSION_CHECK = 1;

    public PermissionCheck(Activity activity) {
        this.activity = activity;
    }

    /**
     * Below API 23 this returns true without checking. Otherwise, at the first permission not
     * granted, it requests all seven at once with request code 1 and returns false. The user's
     * answer then reaches the activity's onRequestPermissionsResult callback, not this method.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissionCheck.length; i++) {
                if (activity.checkSelfPermission(permissionCheck[i]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, permissionCheck, PERMISSION_CHECK);
                    return false;
                }
            }
        }
        return true;
    }
}
