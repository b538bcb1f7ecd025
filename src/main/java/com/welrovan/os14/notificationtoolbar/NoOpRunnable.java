/*
 * A Runnable tied to the center view whose run() does nothing when it is posted or called.
 */
package com.welrovan.os14.notificationtoolbar;

final class NoOpRunnable implements Runnable {
    final NotificationCenterView centerView;

    NoOpRunnable(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void run() {
    }
}
