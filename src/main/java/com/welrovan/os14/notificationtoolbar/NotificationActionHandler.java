/*
 * Carries out actions for the center view's notification list: scrolling its RecyclerView, opening
 * and then removing a tapped notification through the badge listener service, and blurring a view
 * with the center's blur provider and a 12 dp value converted to pixels.
 */
package com.welrovan.os14.notificationtoolbar;

import android.app.PendingIntent;
import android.service.notification.StatusBarNotification;

import com.welrovan.os14.launcher.Utilities;
import com.welrovan.os14.launcher.blur.BlurView;
import com.welrovan.os14.launcher.notificationbadge.ShowBadgeListenerService;

final class NotificationActionHandler implements NotificationActionCallback {
    final NotificationCenterView centerView;

    NotificationActionHandler(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void scrollToPosition(int position) {
        // A null list is skipped, so a scroll request made before the list exists is ignored.
        if (this.centerView.recyclerView != null) {
            this.centerView.recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public final void dismissNotification(StatusBarNotification sbn) {
        try {
            // The content intent is sent first, so the tapped notification's action starts before
            // the center closes and the notification is cancelled.
            if (Utilities.ATLEAST_KITKAT && sbn.getNotification().contentIntent != null) {
                // A content intent that its app cancelled still closes the center and the
                // notification.
                try {
                    sbn.getNotification().contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
            this.centerView.close(false);
            // Lollipop and up cancel by key, and KitKat by package, tag and id; below KitKat
            // nothing is cancelled. Any failure, such as a null service instance, is only logged.
            if (Utilities.ATLEAST_LOLLIPOP) {
                ShowBadgeListenerService.myService.cancelNotification(sbn.getKey());
            } else if (Utilities.ATLEAST_KITKAT) {
                ShowBadgeListenerService.myService.cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void applyBlur(BlurView view) {
        view.createBlurDrawable(this.centerView.blurProvider, Utilities.pxFromDp(12.0f, this.centerView.getResources().getDisplayMetrics()));
    }
}
