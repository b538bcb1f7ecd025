/*
 * Switches the torch and reports its state, each request on a new thread. It uses camera2's
 * CameraManager on API 23 and later and a Camera in torch flash mode below that. The thread
 * classes share camera, cameraManager and flashlightOn; the manager is created lazily with a torch
 * callback that updates flashlightOn.
 */
package com.welrovan.os14.launcher.util;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

public final class FlashlightManager {

    /**
     * Last known torch state, written by the worker threads and by the torch callback on the main
     * thread.
     */
    static boolean flashlightOn = false;
    static Camera camera;
    static CameraManager cameraManager;

    // Obtains the camera manager and keeps flashlightOn in sync with the torch state
    static void initCameraManager(Context context) {
        try {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            cameraManager.registerTorchCallback(new FlashlightTorchCallback(), new Handler(Looper.getMainLooper()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns nothing; the state reaches the listener from the new thread.
     */
    public static void isFlashlightOn(Context context, FlashlightManagerListener flashlightManagerListener) {
        new FlashlightStateThread(flashlightManagerListener, context).start();
    }

    public static void onFlashLight(Context context) {
        new FlashlightOnThread(context).start();
    }


    public static void offFlashLight(Context context) {
        new FlashlightOffThread(context).start();
    }


}
