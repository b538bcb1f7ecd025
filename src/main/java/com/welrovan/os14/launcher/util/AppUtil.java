/*
 * Builds a main-activity intent for the calendar category, flagged to start in a new task so it
 * can be launched from outside an activity.
 */
package com.welrovan.os14.launcher.util;

import android.content.Intent;
import android.content.pm.PackageManager;

public final class AppUtil {
    /** Opens the device's calendar app. */
    public static Intent getCalenderIntent(PackageManager packageManager) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
