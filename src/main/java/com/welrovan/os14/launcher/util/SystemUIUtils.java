package com.welrovan.os14.launcher.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class SystemUIUtils {
    /** Whether the user has enabled this app's notification listener. */
    public static boolean isNotificationListenerServiceEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
