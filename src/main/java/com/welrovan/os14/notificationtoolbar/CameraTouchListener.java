/*
 * Drives the camera button's press: a down starts a grow to 1.1x bound to
 * CameraLaunchAnimationListener, and an up or cancel swaps in a release listener, cancels, and
 * shrinks back over 120 ms. The animator lives in the center view's shared buttonAnimator field,
 * which the flashlight button also sets.
 */
package com.welrovan.os14.notificationtoolbar;

import android.view.MotionEvent;
import android.view.View;

final class CameraTouchListener implements View.OnTouchListener {
    final NotificationCenterView centerView;

    CameraTouchListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Same press pattern as the flashlight: the 240 ms grow on down launches the camera
        // only if it completes.
        if (action == MotionEvent.ACTION_DOWN) {
            this.centerView.buttonAnimator = this.centerView.cameraButton.animate();
            this.centerView.buttonAnimator.scaleX(1.1f).scaleY(1.1f).setDuration(240).setListener(new CameraLaunchAnimationListener(this)).start();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The listener is swapped before cancel(), so the end callback that cancelling fires
            // goes to the release listener instead of launching the camera.
            this.centerView.buttonAnimator.setListener(new CameraReleaseListener(this));
            this.centerView.buttonAnimator.cancel();
            this.centerView.buttonAnimator.setListener(null).scaleX(1.0f).scaleY(1.0f).setDuration(120).start();
        }
        // Returning true consumes the down event, so the up and cancel events of the same gesture
        // keep arriving here.
        return true;
    }
}
