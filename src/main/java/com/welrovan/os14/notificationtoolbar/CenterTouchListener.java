/*
 * Forwards every touch on its view to the center view's handleTouch and consumes it, so the view
 * keeps receiving the rest of each gesture.
 */
package com.welrovan.os14.notificationtoolbar;

import android.view.MotionEvent;
import android.view.View;

final class CenterTouchListener implements View.OnTouchListener {
    final NotificationCenterView centerView;

    CenterTouchListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.centerView.handleTouch(event);
        return true;
    }
}
