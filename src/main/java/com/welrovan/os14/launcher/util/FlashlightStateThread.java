package com.welrovan.os14.launcher.util;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

/**
 * Reports torch state on this worker thread. Below API 23 it reads the flash mode from an opened
 * camera, which stays open for later calls while the torch is on.
 */
final class FlashlightStateThread extends Thread {
    final FlashlightManagerListener flashlightManagerListener;
    final Context context;

    FlashlightStateThread(final FlashlightManagerListener flashlightManagerListener, final Context context) {
        this.flashlightManagerListener = flashlightManagerListener;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {

                if (FlashlightManager.camera == null) {
                    FlashlightManager.camera = Camera.open();
                }

                // Camera.open returns null when there is no back camera, so false is reported.
                if (FlashlightManager.camera == null) {
                    if (this.flashlightManagerListener != null) {
                        this.flashlightManagerListener.result(false);
                    }
                    return;
                }

                Camera.Parameters p = FlashlightManager.camera.getParameters();
                if (p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    FlashlightManager.flashlightOn = true;
                }
                if (p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    FlashlightManager.flashlightOn = false;
                }
                // While the torch is off the camera is not kept, so other apps can open it.
                if (!FlashlightManager.flashlightOn) {
                    FlashlightManager.camera.release();
                    FlashlightManager.camera = null;
                }
            } catch (Exception e) {
            }
        } else {
            // The result below is whatever flashlightOn holds right now. The torch callback
            // updates it later on the main thread; it is registered once.
            if (FlashlightManager.cameraManager == null)
                FlashlightManager.initCameraManager(this.context);
        }
        if (this.flashlightManagerListener != null) {
            this.flashlightManagerListener.result(FlashlightManager.flashlightOn);
        }
    }
}
