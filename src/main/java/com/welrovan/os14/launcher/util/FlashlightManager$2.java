package com.welrovan.os14.launcher.util;

import android.hardware.camera2.CameraManager;

/**
 * Keeps flashlightOn in step with any torch change, including ones made outside this class.
 */
final class FlashlightManager$2 extends CameraManager.TorchCallback {

    @Override
    public final void onTorchModeChanged(String cameraId, boolean enabled) {
        super.onTorchModeChanged(cameraId, enabled);
        FlashlightManager.flashlightOn = enabled;
        return;
    }
}
