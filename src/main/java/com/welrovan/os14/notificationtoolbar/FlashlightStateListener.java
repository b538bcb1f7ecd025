/*
 * Receives the flashlight state for display only, without toggling it, and posts a
 * FlashlightIconUpdater so the button icon is set on the UI thread.
 */
package com.welrovan.os14.notificationtoolbar;

import com.welrovan.os14.launcher.util.FlashlightManagerListener;

final class FlashlightStateListener implements FlashlightManagerListener {
    final NotificationCenterView centerView;

    FlashlightStateListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void result(boolean isFlashlightOn) {
        this.centerView.post(new FlashlightIconUpdater(this, isFlashlightOn));
    }
}
