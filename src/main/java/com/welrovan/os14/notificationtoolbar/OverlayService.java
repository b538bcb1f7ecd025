/*
 * A started, unbound service that builds the three overlay views and puts two of them in system
 * windows. They are built in a fixed order because the toolbar needs the center and the bar needs
 * both. The bar and the toolbar are added as TYPE_APPLICATION_OVERLAY windows pinned to the top.
 * The center is attached through its own reattachToWindow. The static instance points at the
 * running service from onCreate until onDestroy.
 */
package com.welrovan.os14.notificationtoolbar;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welrovan.os14.launcher.R;

/**
 * Hosts the bar, the control center and the notification center as system overlay windows. The
 * Launcher starts it when it may draw over other apps.
 */
public class OverlayService extends Service {
    public static OverlayService instance;
    public NotificationToolbarView toolbarView;
    public View barView;
    NotificationCenterView centerView;
    private WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        centerView = new NotificationCenterView(this);
        toolbarView = new NotificationToolbarView(this, centerView);
        barView = new OverlayBarView(this, centerView, toolbarView);
        // The bar window is only as tall as the bar and is not focusable, so key input stays with
        // the app below it. The toolbar window is full height and focusable, so it receives the
        // Back key.
        windowManager.addView(barView, windowParams(getResources().getDimensionPixelSize(R.dimen.overlay_bar_height), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
        windowManager.addView(toolbarView, windowParams(WindowManager.LayoutParams.MATCH_PARENT, 0));
        centerView.reattachToWindow();
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(barView);
        windowManager.removeView(toolbarView);
        // The center is released only after both windows have been removed.
        centerView.releaseResources();
        instance = null;
        super.onDestroy();
    }

    private static WindowManager.LayoutParams windowParams(int height, int flags) {
        // TYPE_APPLICATION_OVERLAY needs API 26 and the draw-over-other-apps permission;
        // FLAG_LAYOUT_IN_SCREEN is added to whatever flags the caller passes.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        return params;
    }

    public boolean openNotificationPanel() {
        // The cast holds because onCreate always builds barView as an OverlayBarView.
        return ((OverlayBarView) barView).openNotificationPanel();
    }

    public boolean openControlCenter() {
        return ((OverlayBarView) barView).openControlCenter();
    }
}
