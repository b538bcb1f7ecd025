/*
 * When run, hides the status and navigation bars over the center view and lays it out as if they
 * were gone, with LAYOUT_STABLE keeping the insets steady while the bars show and hide.
 */
package com.welrovan.os14.notificationtoolbar;

import android.view.View;

final class SystemUiHideRunnable implements Runnable {
    final NotificationCenterView centerView;

    SystemUiHideRunnable(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void run() {
        try {
            // Full screen, immersive. Failures are ignored so a posted call cannot crash.
            this.centerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } catch (Exception ignored) {
            // Ignore
        }
    }
}
