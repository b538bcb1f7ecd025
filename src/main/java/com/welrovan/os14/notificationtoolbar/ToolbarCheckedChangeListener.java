/*
 * Saves the enable box's state and then announces the change with an ENABLE_CHANGE_ACTION
 * broadcast. The receiver reads the saved setting, so the save has to come before the broadcast.
 */
package com.welrovan.os14.notificationtoolbar;

import android.content.Intent;
import android.widget.CompoundButton;

import com.welrovan.os14.launcher.setting.data.SettingData;

/**
 * Saves the enable box and tells the Launcher, which starts or stops the overlay.
 */
final class ToolbarCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final NotificationToolbarMoreActivity activity;

    ToolbarCheckedChangeListener(NotificationToolbarMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        SettingData.setCommonEnableNotificationToolbar(activity, checked);
        // setPackage keeps the broadcast inside this app, which matches the receiver registered as
        // not exported.
        activity.sendBroadcast(new Intent(NotificationToolbarMoreActivity.ENABLE_CHANGE_ACTION).setPackage(activity.getPackageName()));
    }
}
