package com.welrovan.os14.notificationtoolbar;

import android.view.ViewTreeObserver;

/**
 * On the first draw after an attach, once the center has its size, it loads the wallpaper crop as
 * the center's background.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final NotificationCenterView centerView;

    PreDrawListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final boolean onPreDraw() {
        this.centerView.getViewTreeObserver().removeOnPreDrawListener(this);
        this.centerView.post(new WallpaperBackgroundLoader(this.centerView));
        return true;
    }
}
