/*
 * Any click on its view closes the center view with close(false), the same call the camera and
 * settings paths make.
 */
package com.welrovan.os14.notificationtoolbar;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final NotificationCenterView centerView;

    CloseClickListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void onClick(View v) {
        this.centerView.close(false);
    }
}
