package com.welrovan.os14.launcher.util;

import android.hardware.camera2.CameraManager;

/**
 * Keeps flashlightOn in step with any torch change of the first camera, including ones made
 * outside this class.
 */
final class FlashlightTorchCallback extends CameraManager.TorchCallback {

    @Override
    public final void onTorchModeChanged(String cameraId, boolean enabled) {
        super.onTorchModeChanged(cameraId, enabled);
        // Only the first camera, the one this app switches, sets the flag.
        try {
            if (cameraId.equals(FlashlightManager.cameraManager.getCameraIdList()[0]))
                FlashlightManager.flashlightOn = enabled;
        } catch (Exception e) {
        }
        return;
    }
}
