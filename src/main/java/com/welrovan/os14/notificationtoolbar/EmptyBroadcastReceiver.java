/*
 * A receiver bound to the center view whose onReceive does nothing, so any broadcast delivered to
 * it has no effect.
 */
package com.welrovan.os14.notificationtoolbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class EmptyBroadcastReceiver extends BroadcastReceiver {
    final NotificationCenterView centerView;

    EmptyBroadcastReceiver(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
    }
}
