/*
 * Background thread that reads the active notifications from the badge listener service and keeps
 * those filterNotification marks DEFAULT. It splits them into recent ones and, for those older
 * than 15 minutes, one group per package. The result is posted to the center view as a
 * NotificationListUpdater, so the lists are swapped on the UI thread. If the service instance is
 * missing, the thread waits once for five seconds and ends without posting anything if it is still
 * missing.
 */
package com.welrovan.os14.notificationtoolbar;

import android.service.notification.StatusBarNotification;

import com.welrovan.os14.launcher.notificationbadge.ShowBadgeListenerService;

import java.util.ArrayList;

final class NotificationLoadThread extends Thread {
    final NotificationCenterView centerView;

    NotificationLoadThread(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void run() {
        super.run();
        // A single 5000 ms sleep gives myService one chance to be set; there is no further retry.
        if (ShowBadgeListenerService.myService == null) {
            try {
                Thread.sleep(5000L);
            } catch (Exception ignored) {
                // Ignore
            }
        }
        if (ShowBadgeListenerService.myService != null) {
            try {
                ArrayList<StatusBarNotification> recentNotifications = new ArrayList<>();
                ArrayList<NotificationGroup> oldGroups = new ArrayList<>();
                // A null array leaves both lists empty, and they are still posted, which clears
                // the center's lists.
                StatusBarNotification[] activeNotifications = ShowBadgeListenerService.myService.getActiveNotifications();
                if (activeNotifications != null) {
                    for (int i = 0; i < activeNotifications.length; i++) {
                        StatusBarNotification sbn = activeNotifications[i];
                        // Only notifications for which filterNotification returns DEFAULT are kept.
                        if (NotificationCenterView.filterNotification(this.centerView.getContext(), sbn) == NotificationCenterView.DEFAULT) {
                            // Notifications older than 15 minutes are grouped by package
                            if (System.currentTimeMillis() - sbn.getPostTime() > 900000) {
                                // Example: a notification posted 20 minutes ago goes into its
                                // package's group, while one posted 5 minutes ago stays in the
                                // recent list.
                                boolean merged = false;
                                int j = 0;
                                // Linear search over the groups; at most one group per package
                                // exists because a new group is made only when no group matched.
                                while (true) {
                                    if (j >= oldGroups.size()) {
                                        break;
                                    }
                                    NotificationGroup group = oldGroups.get(j);
                                    if (group.getPackageName().equals(sbn.getPackageName())) {
                                        group.getNotifications().add(sbn);
                                        // The group keeps the newest post time among its members,
                                        // starting from the first member's time.
                                        if (sbn.getPostTime() > group.getLatestPostTime()) {
                                            group.setLatestPostTime(sbn.getPostTime());
                                        }
                                        merged = true;
                                        break;
                                    }
                                    j++;
                                }
                                if (!merged) {
                                    ArrayList<StatusBarNotification> list = new ArrayList<>();
                                    list.add(sbn);
                                    oldGroups.add(new NotificationGroup(list, sbn.getPackageName(), sbn.getPostTime()));
                                }
                            } else {
                                recentNotifications.add(sbn);
                            }
                        }
                    }
                }
                // Posted so the center's shared lists change on the UI thread, not on this
                // background thread.
                this.centerView.post(new NotificationListUpdater(this, recentNotifications, oldGroups));
            } catch (Throwable th) {
                // Catching Throwable means any failure, errors included, ends the thread with
                // nothing posted.
                th.printStackTrace();
            }
        }
    }
}
