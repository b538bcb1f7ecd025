/*
 * Shows the music controller of OverlayService's toolbar view if the view and its controller are
 * non-null; showMpController posts it onto that view in overlay mode.
 */
package com.welrovan.os14.launcher.notificationbadge;

import com.welrovan.os14.notificationtoolbar.OverlayService;

final class ServiceMpControllerShowRunnable implements Runnable {

    @Override
    public final void run() {

        if (OverlayService.instance.toolbarView != null) {
            if (OverlayService.instance.toolbarView.getMpController() != null) {
                OverlayService.instance.toolbarView.getMpController().show();
            }
        }
    }
}
