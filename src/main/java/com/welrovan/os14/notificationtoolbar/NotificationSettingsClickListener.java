/*
 * On click, closes the center and, on Lollipop and up, opens the system notification listener
 * settings screen if some activity handles it; otherwise the center still closes and nothing
 * opens.
 */
package com.welrovan.os14.notificationtoolbar;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.welrovan.os14.launcher.Utilities;

final class NotificationSettingsClickListener implements View.OnClickListener {
    final NotificationCenterView centerView;

    NotificationSettingsClickListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void onClick(View v) {
        this.centerView.close(false);
        if (Utilities.ATLEAST_LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            if (intent.resolveActivity(this.centerView.getContext().getPackageManager()) != null) {
                // FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when that
                // context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.centerView.getContext().startActivity(intent);
            }
        }
    }
}
