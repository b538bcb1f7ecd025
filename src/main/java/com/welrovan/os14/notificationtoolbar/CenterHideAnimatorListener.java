/*
 * After the center's hide animation ends, the center view is made INVISIBLE and the bar is shown
 * again. OverlayService's bar is used when its instance exists, otherwise OverlayStateHolder's
 * bar; if neither instance exists, only the center is hidden. Failures while showing the bar are
 * swallowed.
 */
package com.welrovan.os14.notificationtoolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class CenterHideAnimatorListener extends AnimatorListenerAdapter {
    final NotificationCenterView centerView;

    CenterHideAnimatorListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.centerView.setVisibility(View.INVISIBLE);

        if (OverlayService.instance != null) {
            try {
                OverlayService.instance.barView.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
                // Ignore
            }
        } else if (OverlayStateHolder.instance != null) {
            try {
                OverlayStateHolder.instance.barView.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
                // Ignore
            }
        }
    }
}
