package com.welrovan.os14.launcher;

import android.content.Context;

/**
 * Process-wide state: the application context and the model, whose app list is loaded when the
 * state is first asked for.
 */
public class LauncherAppState {
    private static Context sContext;
    private static LauncherAppState sInstance;

    private final LauncherModel mModel = new LauncherModel();

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static LauncherAppState getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherAppState();
            sInstance.mModel.loadAllApps(sContext);
        }
        return sInstance;
    }

    public LauncherModel getModel() {
        return mModel;
    }
}
