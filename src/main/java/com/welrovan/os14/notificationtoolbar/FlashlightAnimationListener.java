/*
 * Runs when the flashlight button's 240 ms grow completes: it vibrates, shrinks the button back
 * over 120 ms, and asks FlashlightManager for the current light state, handing the answer to
 * FlashlightResultListener, which toggles the light. Start, cancel and repeat callbacks do
 * nothing.
 */
package com.welrovan.os14.notificationtoolbar;

import android.animation.Animator;

import com.welrovan.os14.launcher.util.FlashlightManager;

final class FlashlightAnimationListener implements Animator.AnimatorListener {
    final FlashlightTouchListener parent;

    FlashlightAnimationListener(FlashlightTouchListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.parent.centerView.vibrate(this.parent.centerView.getContext());
        // The listener is cleared first so the shrink's own end does not run this toggle again.
        this.parent.centerView.buttonAnimator.setListener(null).scaleX(1.0f).scaleY(1.0f).setDuration(120).start();
        FlashlightManager.isFlashlightOn(this.parent.centerView.getContext(), new FlashlightResultListener(this));
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
