package com.welrovan.os14.notificationtoolbar;

import android.view.MotionEvent;
import android.view.View;

final class FlashlightTouchListener implements View.OnTouchListener {
    final NotificationCenterView centerView;

    FlashlightTouchListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Down starts a 240 ms grow, and the light toggles only if that grow completes.
        if (action == MotionEvent.ACTION_DOWN) {
            this.centerView.buttonAnimator = this.centerView.flashlightButton.animate();
            this.centerView.buttonAnimator.scaleX(1.1f).scaleY(1.1f).setDuration(240).setListener(new FlashlightAnimationListener(this)).start();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The release listener is set before cancel(), which also ends the animation, so an
            // early lift or cancel never reaches the toggle.
            this.centerView.buttonAnimator.setListener(new FlashlightReleaseListener(this));
            this.centerView.buttonAnimator.cancel();
            this.centerView.buttonAnimator.setListener(null).scaleX(1.0f).scaleY(1.0f).setDuration(120).start();
        }
        return true;
    }
}
