/*
 * Finishes the activity on click without writing its tab choices, unlike DoneClickListener, which
 * saves them first.
 */
package com.welrovan.os14.notificationtoolbar;

import android.view.View;

/**
 * Leaves the screen without saving.
 */
final class CancelClickListener implements View.OnClickListener {
    final NotificationToolbarMoreActivity activity;

    CancelClickListener(NotificationToolbarMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
