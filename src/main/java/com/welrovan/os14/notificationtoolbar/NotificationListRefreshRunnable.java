/*
 * Replaces the contents of the center's notification list with a list prepared elsewhere, clearing
 * and refilling the existing list object rather than assigning a new one. It then calls
 * notifyDataSetChanged because entries may have both moved and been removed.
 */
package com.welrovan.os14.notificationtoolbar;

import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

final class NotificationListRefreshRunnable implements Runnable {
    final NotificationAddedRunnable parent;
    final ArrayList<StatusBarNotification> list;

    NotificationListRefreshRunnable(NotificationAddedRunnable parent, ArrayList<StatusBarNotification> list) {
        this.parent = parent;
        this.list = list;
    }

    @Override
    public final void run() {
        this.parent.centerView.notifications.clear();
        this.parent.centerView.notifications.addAll(this.list);
        this.parent.centerView.adapter.notifyDataSetChanged();
    }
}
