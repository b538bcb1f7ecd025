/*
 * Receives signal strength changes from telephony and hands each SignalStrength to a
 * SignalStrengthUpdater on the center's mainHandler, so the level update and refresh run on that
 * handler's thread rather than the callback's.
 */
package com.welrovan.os14.notificationtoolbar;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalStrengthListener extends PhoneStateListener {
    final NotificationCenterView centerView;

    SignalStrengthListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        this.centerView.mainHandler.post(new SignalStrengthUpdater(this, signalStrength));
    }
}
