/*
 * Applies the result of NotificationLoadThread on the UI thread: recent notifications and the
 * older per-package groups replace the contents of the center view's notifications and oldGroups,
 * and then the adapter rebuilds its items.
 */
package com.welrovan.os14.notificationtoolbar;

import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

final class NotificationListUpdater implements Runnable {
    final NotificationLoadThread thread;
    final ArrayList<StatusBarNotification> notifications;
    final ArrayList<NotificationGroup> groups;

    NotificationListUpdater(NotificationLoadThread thread, ArrayList<StatusBarNotification> notifications, ArrayList<NotificationGroup> groups) {
        this.thread = thread;
        this.notifications = notifications;
        this.groups = groups;
    }

    @Override
    public final void run() {
        try {
            // Both lists are cleared before either is filled, and refreshItems runs last so the
            // adapter sees both new lists; an exception partway through is logged and leaves
            // whatever was copied so far.
            this.thread.centerView.notifications.clear();
            this.thread.centerView.oldGroups.clear();
            this.thread.centerView.notifications.addAll(this.notifications);
            this.thread.centerView.oldGroups.addAll(this.groups);
            this.thread.centerView.adapter.refreshItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
