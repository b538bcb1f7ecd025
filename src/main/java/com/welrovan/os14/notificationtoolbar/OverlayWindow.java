package com.welrovan.os14.notificationtoolbar;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrovan.os14.launcher.Launcher;

/**
 * The layer of the Launcher's DragLayer that hosts the overlay views without the draw-over
 * permission.
 */
public class OverlayWindow {
    public FrameLayout rootView;

    OverlayWindow(Launcher launcher) {
        rootView = new FrameLayout(launcher);
        launcher.getDragLayer().addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
