/*
 * Turns a SignalStrength into the center's signalLevel and then asks the center to refresh through
 * postRefresh().
 */
package com.welrovan.os14.notificationtoolbar;

import android.telephony.SignalStrength;

import com.welrovan.os14.launcher.Utilities;

final class SignalStrengthUpdater implements Runnable {
    final SignalStrengthListener listener;
    final SignalStrength strength;

    SignalStrengthUpdater(SignalStrengthListener listener, SignalStrength signalStrength) {
        this.listener = listener;
        this.strength = signalStrength;
    }

    @Override
    public final void run() {
        try {
            if (Utilities.ATLEAST_MARSHMALLOW) {
                // From API 23, the 0 to 4 level maps to a value just under the next threshold in
                // SignalIconUpdater: 0 to 2, 1 to 9, 2 to 19, 3 to 29 and 4 to 39; any other level
                // stores -1, which shows zero bars.
                int level = this.strength.getLevel();
                if (level == 0) {
                    this.listener.centerView.signalLevel = 2;
                } else if (level == 1) {
                    this.listener.centerView.signalLevel = 9;
                } else if (level == 2) {
                    this.listener.centerView.signalLevel = 19;
                } else if (level == 3) {
                    this.listener.centerView.signalLevel = 29;
                } else if (level != 4) {
                    this.listener.centerView.signalLevel = -1;
                } else {
                    this.listener.centerView.signalLevel = 39;
                }
            } else {
                // Below API 23, the raw GSM value is stored as is and compared against the same
                // thresholds; for example, 25 shows three bars.
                this.listener.centerView.signalLevel = this.strength.getGsmSignalStrength();
            }
            this.listener.centerView.postRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
