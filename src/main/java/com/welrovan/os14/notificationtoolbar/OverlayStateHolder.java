package com.welrovan.os14.notificationtoolbar;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.Utilities;
import com.welrovan.os14.launcher.setting.data.SettingData;

/**
 * Starts the overlay for the Launcher: OverlayService when it may draw over other apps (overlay
 * mode, system windows), otherwise the same views in a layer of the Launcher's DragLayer.
 */
public class OverlayStateHolder {
    public static OverlayStateHolder instance;
    public static boolean overlayMode;
    public static boolean useSystemWindow;
    public static OverlayWindow overlayWindow;
    static OverlayEnableReceiver enableReceiver;

    public NotificationToolbarView toolbarView;
    public View barView;
    NotificationCenterView centerView;

    private OverlayStateHolder(Launcher launcher) {
        overlayWindow = new OverlayWindow(launcher);
        centerView = new NotificationCenterView(launcher);
        toolbarView = new NotificationToolbarView(launcher, centerView);
        barView = new OverlayBarView(launcher, centerView, toolbarView);
        overlayWindow.rootView.addView(barView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                launcher.getResources().getDimensionPixelSize(R.dimen.overlay_bar_height), Gravity.TOP));
        overlayWindow.rootView.addView(toolbarView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        centerView.reattachToWindow();
    }

    /**
     * Also called by ENABLE_CHANGE_ACTION: starts the overlay when the toolbar setting is on and
     * stops it when it is off.
     */
    public static void startOverlay(Launcher launcher) {
        // A new Launcher takes the overlay over from one that was never stopped.
        if (enableReceiver != null && enableReceiver.launcher != launcher) {
            enableReceiver = null;
            removeHolder();
        }
        if (enableReceiver == null) {
            enableReceiver = new OverlayEnableReceiver(launcher);
            IntentFilter filter = new IntentFilter(NotificationToolbarMoreActivity.ENABLE_CHANGE_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launcher.registerReceiver(enableReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                launcher.registerReceiver(enableReceiver, filter);
            }
        }
        boolean enabled = SettingData.getCommonEnableNotificationToolbar(launcher);
        boolean permitted = Utilities.checkHuaweiOverlayPermission(launcher);
        if (!enabled || permitted) {
            removeHolder();
        }
        if (!enabled || !permitted) {
            launcher.stopService(new Intent(launcher, OverlayService.class));
        }
        if (!enabled) {
            return;
        }
        overlayMode = permitted;
        useSystemWindow = permitted;
        if (permitted) {
            launcher.startService(new Intent(launcher, OverlayService.class));
        } else if (instance == null) {
            instance = new OverlayStateHolder(launcher);
        }
    }

    public static void stopOverlay(Launcher launcher) {
        removeHolder();
        launcher.stopService(new Intent(launcher, OverlayService.class));
        if (enableReceiver != null) {
            launcher.unregisterReceiver(enableReceiver);
            enableReceiver = null;
        }
    }

    /**
     * Removing the layer detaches the center, which then releases its resources. overlayWindow is
     * cleared first, so the center does not remove itself again while it is being detached.
     */
    private static void removeHolder() {
        if (instance != null) {
            FrameLayout rootView = overlayWindow.rootView;
            instance = null;
            overlayWindow = null;
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
