/*
 * Puts one new notification at the top of the center's list and tells the adapter that position 0
 * was inserted, so only that row is added instead of the whole data set being reported changed.
 */
package com.welrovan.os14.notificationtoolbar;

import android.service.notification.StatusBarNotification;

final class NotificationInsertRunnable implements Runnable {
    final NotificationAddedRunnable parent;
    final StatusBarNotification notification;

    NotificationInsertRunnable(NotificationAddedRunnable parent, StatusBarNotification statusBarNotification) {
        this.parent = parent;
        this.notification = statusBarNotification;
    }

    @Override
    public final void run() {
        this.parent.centerView.notifications.add(0, this.notification);
        this.parent.centerView.adapter.notifyItemInserted(0);
    }
}
