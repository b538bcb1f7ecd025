/*
 * Turns the torch off on a new thread. On API 23 and later it goes through CameraManager; below
 * that it sets the flash mode off and releases the shared Camera. flashlightOn becomes false only
 * if no step throws, and exceptions are swallowed.
 */
package com.welrovan.os14.launcher.util;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

final class FlashlightOffThread extends Thread {
    final Context context;

    FlashlightOffThread(final Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (FlashlightManager.cameraManager == null) {
                    FlashlightManager.initCameraManager(this.context);
                }
                // Always the first camera id, the same one the on thread and the torch callback
                // use.
                FlashlightManager.cameraManager.setTorchMode(FlashlightManager.cameraManager.getCameraIdList()[0], false);

            } else {
                // Below API 23 a camera is opened if none is held, then switched off and released.
                if (FlashlightManager.camera == null) {
                    FlashlightManager.camera = Camera.open();
                }
                if (FlashlightManager.camera == null) {
                    return;
                }
                Camera.Parameters p = FlashlightManager.camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                FlashlightManager.camera.setParameters(p);
                FlashlightManager.camera.setPreviewCallback(null);
                FlashlightManager.camera.stopPreview();
                FlashlightManager.camera.release();
                // Cleared so that the next on or state request opens the camera again.
                FlashlightManager.camera = null;
            }
            FlashlightManager.flashlightOn = false;
        } catch (Exception e) {

        }
    }
}
