package com.welrovan.os14.notificationtoolbar;

import android.content.Context;

/** Runs on the center's worker thread and reloads the lists from the listener service. */
final class NotificationRefreshRunnable implements Runnable {
    final NotificationCenterView centerView;
    final Context context;

    NotificationRefreshRunnable(NotificationCenterView view, Context context) {
        this.centerView = view;
        this.context = context;
    }

    @Override
    public final void run() {
        this.centerView.updateBlurAsync();
    }
}
