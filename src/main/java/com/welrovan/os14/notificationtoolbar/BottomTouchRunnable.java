/*
 * Each run installs a new CenterTouchListener on the notification center's bottomView, replacing
 * whatever listener the handle had.
 */
package com.welrovan.os14.notificationtoolbar;

/** Gives the bottom handle its drag listener again. */
final class BottomTouchRunnable implements Runnable {
    final NotificationCenterView centerView;

    BottomTouchRunnable(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void run() {
        this.centerView.bottomView.setOnTouchListener(new CenterTouchListener(this.centerView));
    }
}
