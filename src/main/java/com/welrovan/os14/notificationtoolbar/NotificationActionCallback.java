package com.welrovan.os14.notificationtoolbar;

import android.service.notification.StatusBarNotification;

import com.welrovan.os14.launcher.blur.BlurView;

/** What the notification list asks of the center. */
interface NotificationActionCallback {
    void scrollToPosition(int position);

    void dismissNotification(StatusBarNotification sbn);

    void applyBlur(BlurView view);
}
