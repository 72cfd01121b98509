/*
 * Answers two questions through the support-library compat helpers: whether the app holds the
 * account, phone-state or external-storage permission right now, and whether the system advises
 * showing a rationale before requesting one.
 */
package com.lorneto.canak101okey.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks for permissions on supported SDKs.
 */
public class PermissionChecker {
    /**
     * True only when the permission is granted to the given context at this moment; any other
     * state reads as false.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
            == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAccountsPermission(Context context) {
        return hasPermission(context, Manifest.permission.GET_ACCOUNTS);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Per ActivityCompat, true after the user has denied the permission without choosing not to be
     * asked again. It is false before the first request and after "don't ask again".
     */
    public static boolean shouldShowAccountsRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
            Manifest.permission.GET_ACCOUNTS);
    }

    public static boolean shouldShowPhoneStateRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
            Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean shouldShowStorageRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
