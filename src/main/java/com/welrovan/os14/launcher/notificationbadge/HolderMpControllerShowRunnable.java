/*
 * Shows the music controller of OverlayStateHolder's toolbar view if that view and its controller
 * are non-null; showMpController posts it onto that view.
 */
package com.welrovan.os14.launcher.notificationbadge;

import com.welrovan.os14.notificationtoolbar.OverlayStateHolder;

final class HolderMpControllerShowRunnable implements Runnable {

    @Override
    public final void run() {

        if (OverlayStateHolder.instance.toolbarView != null) {
            if (OverlayStateHolder.instance.toolbarView.getMpController() != null) {
                OverlayStateHolder.instance.toolbarView.getMpController().show();
            }
        }
    }



}
