/*
 * Turns the torch on on a new thread. On API 23 and later it sets CameraManager's torch mode;
 * below that it puts the shared Camera in torch mode with a preview running and keeps it until the
 * off thread releases it. flashlightOn becomes true only if no step throws, and exceptions are
 * swallowed.
 */
package com.welrovan.os14.launcher.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

final class FlashlightOnThread extends Thread {
    final Context context;

    FlashlightOnThread(final Context context) {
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

                // First camera id only. An empty id list throws, which leaves the flag unchanged.
                FlashlightManager.cameraManager.setTorchMode(FlashlightManager.cameraManager.getCameraIdList()[0], true);
            } else {

                if (FlashlightManager.camera == null) {
                    FlashlightManager.camera = Camera.open();
                }
                if (FlashlightManager.camera == null) {
                    return;
                }
                Camera.Parameters p = FlashlightManager.camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                FlashlightManager.camera.setParameters(p);
                FlashlightManager.camera.cancelAutoFocus();
                // startPreview needs a preview target, supplied here as a SurfaceTexture with
                // texture name 0.
                FlashlightManager.camera.setPreviewTexture(new SurfaceTexture(0));
                FlashlightManager.camera.startPreview();
            }

            FlashlightManager.flashlightOn = true;
        } catch (Exception e) {

        }
    }
}
