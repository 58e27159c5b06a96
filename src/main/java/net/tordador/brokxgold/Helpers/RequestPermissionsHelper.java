package net.tordador.brokxgold.Helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import static net.tordador.brokxgold.Constants.ApplicationConstants.CALENDAR_PERMISSION_REQUEST_CODE;
import static net.tordador.brokxgold.Constants.ApplicationConstants.STORAGE_PERMISSION_REQUEST_CODE;

/**
 * Provides helper methods to ask device permissions when required.
 * Specially for Storage and Calendar permissions.
 * Scales including marshmallow devices.
 */

public class RequestPermissionsHelper {

    /**
     * Checks if the app has access to reading and writing the external storage.
     * If granted returns true.
     * If denied, prompts to ask permission.
     * @param context The context or application's context.
     * @param activity The activity context.
     * @return boolean indicating permission
     */
    public static boolean checkStoragePermission(Context context, Activity activity) {

        // Permission is not requested again if already granted.
        if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // A false return here means the system dialog was shown, not that access was refused.
            // The caller must wait for the result in onRequestPermissionsResult before touching
            // storage.
            return askStoragePermission(activity);

        } else {

            // True only when the grant already exists, so no dialog is shown.
            return true;

        }

    }

    /**
     * Requests for external storage write permission.
     * The result arrives asynchronously, so this always returns false.
     * @param activity The activity context.
     * @return Always false.
     */
    private static boolean askStoragePermission(Activity activity) {

        // The storage request code tells this result apart from the calendar request's in
        // onRequestPermissionsResult, so the two codes must stay distinct.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);

        return false;

    }

    /**
     * Checks if the app has access to write calendar events.
     * @param context The context or application's context.
     * @param activity The activity context.
     * @return boolean indicating permission
     */
    public static boolean checkCalendarPermission(Context context, Activity activity) {

        // Permission is not requested again if already granted.
        if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

            return askCalendarPermission(activity);

        } else {

            return true;

        }

    }

    /**
     * Requests for calendar write permission.
     * The result arrives asynchronously, so this always returns false.
     * @param activity The activity context.
     * @return Always false.
     */
    private static boolean askCalendarPermission(Activity activity) {

        // The calendar request code must stay distinct from the storage one so results can be
        // routed to the right handler.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR}, CALENDAR_PERMISSION_REQUEST_CODE);

        return false;

    }

}
