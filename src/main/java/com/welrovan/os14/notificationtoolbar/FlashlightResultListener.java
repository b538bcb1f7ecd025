/*
 * Receives the flashlight state after a completed press and posts a FlashlightToggleRunnable to
 * the center view, so the toggle and the icon change run on the UI thread whatever thread delivers
 * the result.
 */
package com.welrovan.os14.notificationtoolbar;

import com.welrovan.os14.launcher.util.FlashlightManagerListener;

final class FlashlightResultListener implements FlashlightManagerListener {
    final FlashlightAnimationListener parent;

    FlashlightResultListener(FlashlightAnimationListener parent) {
        this.parent = parent;
    }

    @Override
    public final void result(boolean isFlashlightOn) {
        this.parent.parent.centerView.post(new FlashlightToggleRunnable(this, isFlashlightOn));
    }
}
