/*
 * Holds the notifications of one package together with the time of its latest post. The
 * constructor keeps the caller's list itself rather than a copy, so changes to that list show
 * through getNotifications.
 */
package com.welrovan.os14.notificationtoolbar;

import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

/** The older notifications of one package, shown as one row. */
final class NotificationGroup {
    private final ArrayList<StatusBarNotification> notifications;
    private final String packageName;
    /**
     * The only field that can change after construction; setLatestPostTime replaces it without
     * checking that the new time is later.
     */
    private long latestPostTime;

    NotificationGroup(ArrayList<StatusBarNotification> list, String pkg, long time) {
        this.notifications = list;
        this.packageName = pkg;
        this.latestPostTime = time;
    }

    String getPackageName() {
        return packageName;
    }

    ArrayList<StatusBarNotification> getNotifications() {
        return notifications;
    }

    long getLatestPostTime() {
        return latestPostTime;
    }

    void setLatestPostTime(long time) {
        this.latestPostTime = time;
    }
}
