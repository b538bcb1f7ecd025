/*
 * On click, joins the activity's tab for each toolbar slot into one string and stores it through
 * SettingData. It then refreshes the toolbar of whichever overlay holder exists and finishes the
 * activity.
 */
package com.welrovan.os14.notificationtoolbar;

import android.view.View;

import com.welrovan.os14.launcher.setting.data.SettingData;

/**
 * Saves the five choices in slot order as "a;b;c;d;e;", shows them in the control center and
 * closes the screen.
 */
final class DoneClickListener implements View.OnClickListener {
    final NotificationToolbarMoreActivity activity;

    DoneClickListener(NotificationToolbarMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StringBuilder tabs = new StringBuilder();
        for (String slot : NotificationToolbarView.TAGS) {
            String tag = activity.tabAssignments.get(slot);
            // An unassigned slot still gets its ';', so the string keeps one entry per tag. For
            // example, five slots with only the second unset give "a;;c;d;e;".
            tabs.append(tag == null ? "" : tag).append(';');
        }
        SettingData.setNotificationToolbarMore(activity, tabs.toString());
        // The two holders are checked separately, so either one, both or neither may be refreshed.
        if (OverlayService.instance != null) {
            OverlayService.instance.toolbarView.refresh();
        }
        if (OverlayStateHolder.instance != null) {
            OverlayStateHolder.instance.toolbarView.refresh();
        }
        activity.finish();
    }
}
