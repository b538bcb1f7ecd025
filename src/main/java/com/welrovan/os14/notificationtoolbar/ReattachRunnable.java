package com.welrovan.os14.notificationtoolbar;

import android.view.View;

/** After a reattach the center waits hidden until it is opened. */
final class ReattachRunnable implements Runnable {
    final NotificationCenterView centerView;

    ReattachRunnable(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void run() {
        this.centerView.setVisibility(View.INVISIBLE);
    }
}
