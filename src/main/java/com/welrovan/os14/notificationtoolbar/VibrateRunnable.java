/*
 * Vibrates the device once for a fixed 60 ms, using the Vibrator system service from the context
 * passed in, each time it is run.
 */
package com.welrovan.os14.notificationtoolbar;

import android.content.Context;
import android.os.Vibrator;

final class VibrateRunnable implements Runnable {
    final NotificationCenterView centerView;
    final Context context;
    final int duration;

    VibrateRunnable(NotificationCenterView view, Context context) {
        this.centerView = view;
        this.context = context;
        this.duration = 60;
    }

    @Override
    public final void run() {
        ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(this.duration);
    }
}
