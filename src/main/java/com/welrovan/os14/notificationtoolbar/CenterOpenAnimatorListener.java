/*
 * The bar set to GONE here is set VISIBLE again by CenterHideAnimatorListener when the center
 * hides.
 */
package com.welrovan.os14.notificationtoolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Marks the center opened once the open animation ends and hides the bar with GONE.
 */
final class CenterOpenAnimatorListener extends AnimatorListenerAdapter {
    final NotificationCenterView centerView;

    CenterOpenAnimatorListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // opened is set before the bar is touched and before onOpened(), so the flag is already
        // true there even if hiding the bar throws.
        this.centerView.opened = true;
        // Unlike the hide path, the bar's owner is chosen by the overlayMode flag rather than by
        // which instance is non-null; an exception on the chosen side is swallowed and leaves the
        // bar as it was.
        boolean isOverlay = OverlayStateHolder.overlayMode;
        try {
            if (isOverlay) {
                OverlayService.instance.barView.setVisibility(View.GONE);
            } else {
                OverlayStateHolder.instance.barView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            // Ignore
        }
        this.centerView.onOpened();
    }
}
