/*
 * Handles one newly posted item; anything that is not a StatusBarNotification, or that
 * filterNotification does not mark DEFAULT, is ignored. While the center is visible, it builds a
 * copy of the list without any entry that has the same tag, id and package, with the new one at
 * the front. It then posts either a full refresh with that copy or a single insert at position 0.
 * While the center is hidden, it only requests an async blur update.
 */
package com.welrovan.os14.notificationtoolbar;

import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

final class NotificationAddedRunnable implements Runnable {
    final NotificationCenterView centerView;
    final Object item;

    NotificationAddedRunnable(NotificationCenterView view, Object obj) {
        this.centerView = view;
        this.item = obj;
    }

    @Override
    public final void run() {
        if (this.item instanceof StatusBarNotification) {
            StatusBarNotification statusBarNotification = (StatusBarNotification) this.item;
            try {
                if (NotificationCenterView.filterNotification(this.centerView.getContext(), statusBarNotification) == NotificationCenterView.DEFAULT) {
                    if (this.centerView.getVisibility() == View.VISIBLE) {
                        // Working on a copy leaves the shared list unchanged until the posted
                        // runnable swaps the contents in on the UI thread.
                        ArrayList<StatusBarNotification> list = new ArrayList<>(this.centerView.notifications);
                        boolean exists = false;
                        int i = 0;
                        while (i < list.size()) {
                            StatusBarNotification existing = list.get(i);
                            // TextUtils.equals treats two null tags as equal. The index does not
                            // advance after a removal, so every matching entry is dropped, not
                            // only the first.
                            if (TextUtils.equals(existing.getTag(), statusBarNotification.getTag()) && existing.getId() == statusBarNotification.getId() && existing.getPackageName().equals(statusBarNotification.getPackageName())) {
                                list.remove(i);
                                exists = true;
                                continue;
                            }
                            i++;
                        }
                        // Example: with the list [A, B], a new B2 that matches B gives [B2, A] and
                        // a full refresh; a new C with no match gives only an insert of C, and the
                        // copy is discarded.
                        list.add(0, statusBarNotification);
                        if (exists) {
                            this.centerView.post(new NotificationListRefreshRunnable(this, list));
                        } else {
                            this.centerView.post(new NotificationInsertRunnable(this, statusBarNotification));
                        }
                    } else {
                        this.centerView.updateBlurAsync();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
