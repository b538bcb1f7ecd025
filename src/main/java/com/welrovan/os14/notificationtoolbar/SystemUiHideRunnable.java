package com.welrovan.os14.notificationtoolbar;

final class SystemUiHideRunnable implements Runnable {
    final NotificationCenterView centerView;

    SystemUiHideRunnable(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void run() {
        try {
            // Applies a fixed set of system UI flags. Failures are ignored so a posted call cannot
            // crash.
            this.centerView.setSystemUiVisibility(3846);
        } catch (Exception ignored) {
            // Ignore
        }
    }
}
