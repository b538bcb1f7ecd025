/*
 * Picks one of five cellular icons from the center's signalLevel: 30 and up shows four bars, 20 to
 * 29 three, 10 to 19 two, 3 to 9 one, and anything lower, including -1, zero bars.
 */
package com.welrovan.os14.notificationtoolbar;

import com.welrovan.os14.launcher.R;

final class SignalIconUpdater implements Runnable {
    final NotificationCenterView centerView;

    SignalIconUpdater(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void run() {
        // The thresholds match SignalStrengthUpdater's mapping, so level 4 (stored as 39) gives
        // four bars and level 0 (stored as 2) gives zero. Errors such as a missing icon view are
        // only logged.
        try {
            if (this.centerView.signalLevel >= 30) {
                this.centerView.signalIcon.setImageResource(R.drawable.ic_signal_cellular_4_white);
            } else if (this.centerView.signalLevel >= 20) {
                this.centerView.signalIcon.setImageResource(R.drawable.ic_signal_cellular_3_white);
            } else if (this.centerView.signalLevel >= 10) {
                this.centerView.signalIcon.setImageResource(R.drawable.ic_signal_cellular_2_white);
            } else if (this.centerView.signalLevel >= 3) {
                this.centerView.signalIcon.setImageResource(R.drawable.ic_signal_cellular_1_white);
            } else {
                this.centerView.signalIcon.setImageResource(R.drawable.ic_signal_cellular_0_white);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
