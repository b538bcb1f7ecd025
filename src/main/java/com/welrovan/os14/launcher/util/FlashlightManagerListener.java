/*
 * Receives the torch state, called on FlashlightStateThread's worker thread.
 */
package com.welrovan.os14.launcher.util;

public interface FlashlightManagerListener {

    void result(boolean isFlashOn);
}
