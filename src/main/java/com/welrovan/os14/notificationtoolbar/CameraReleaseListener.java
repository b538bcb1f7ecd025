package com.welrovan.os14.notificationtoolbar;

import android.animation.AnimatorListenerAdapter;

/**
 * Takes the place of the 240 ms grow's listener when the press ends early, so the cancelled grow
 * ends here and does nothing.
 */
final class CameraReleaseListener extends AnimatorListenerAdapter {
    final CameraTouchListener parent;

    CameraReleaseListener(CameraTouchListener parent) {
        this.parent = parent;
    }
}
