/*
 * Handles a tap on a calendar widget. Without the calendar permission, it asks for it and records
 * the widget on the Launcher. With the permission, it starts the calendar intent it was given.
 */
package com.welrovan.os14.widget;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.Utilities;

/**
 * Opens the calendar app, or first asks for READ_CALENDAR (request 3002); the Launcher then
 * refreshes the widget recorded as waiting.
 */
final class CalendarClickListener implements View.OnClickListener {
    private final BaseWidget widget;
    private final Intent calendarIntent;

    CalendarClickListener(BaseWidget widget, Intent calendarIntent) {
        this.widget = widget;
        this.calendarIntent = calendarIntent;
    }

    @Override
    public void onClick(View view) {
        Launcher launcher = widget.context;
        // Before Marshmallow, permissions are granted at install, so the check is skipped.
        if (Utilities.ATLEAST_MARSHMALLOW && launcher.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            launcher.requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, 3002);
            // Recorded only on this branch, for the Launcher's permission result to use.
            launcher.mPermissionReqBaseView = widget;
        } else {
            try {
                // A failure to start the activity, for example when no app handles the intent, is
                // ignored.
                launcher.startActivity(calendarIntent);
            } catch (Exception ignored) {
            }
        }
    }
}
