package com.welrovan.os14.notificationtoolbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrovan.os14.launcher.Launcher;

/**
 * Receives ENABLE_CHANGE_ACTION and starts or stops the overlay to match the setting.
 */
final class OverlayEnableReceiver extends BroadcastReceiver {
    final Launcher launcher;

    OverlayEnableReceiver(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        OverlayStateHolder.startOverlay(launcher);
    }
}
