/*
 * Flips the flashlight from the state reported just before: a reported on turns the light off and
 * shows the off icon, and a reported off turns it on and shows the on icon.
 */
package com.welrovan.os14.notificationtoolbar;

import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.util.FlashlightManager;

final class FlashlightToggleRunnable implements Runnable {
    final FlashlightResultListener parent;
    final boolean on;

    FlashlightToggleRunnable(FlashlightResultListener parent, boolean on) {
        this.parent = parent;
        this.on = on;
    }

    @Override
    public final void run() {
        if (this.on) {
            // The icon follows the requested state; no result of the FlashlightManager call is
            // checked before it is set.
            FlashlightManager.offFlashLight(this.parent.parent.parent.centerView.getContext());
            this.parent.parent.parent.centerView.flashlightButton.setImageResource(R.drawable.lockscreen_ic_flashlight_off);
        } else {
            FlashlightManager.onFlashLight(this.parent.parent.parent.centerView.getContext());
            this.parent.parent.parent.centerView.flashlightButton.setImageResource(R.drawable.lockscreen_ic_flashlight_on);
        }
    }
}
