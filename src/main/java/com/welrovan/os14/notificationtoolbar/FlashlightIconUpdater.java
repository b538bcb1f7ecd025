/*
 * Sets the flashlight button's icon to on or off from the state captured at construction;
 * FlashlightStateListener posts it to the view so the image change runs on the UI thread.
 */
package com.welrovan.os14.notificationtoolbar;

import com.welrovan.os14.launcher.R;

final class FlashlightIconUpdater implements Runnable {
    final FlashlightStateListener parent;
    final boolean on;

    FlashlightIconUpdater(FlashlightStateListener parent, boolean on) {
        this.parent = parent;
        this.on = on;
    }

    @Override
    public final void run() {
        if (this.on) {
            this.parent.centerView.flashlightButton.setImageResource(R.drawable.lockscreen_ic_flashlight_on);
        } else {
            this.parent.centerView.flashlightButton.setImageResource(R.drawable.lockscreen_ic_flashlight_off);
        }
    }
}
