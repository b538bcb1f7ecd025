package com.welrovan.os14.launcher;

import android.app.Application;

/** Gives LauncherAppState its context, so services work without the Launcher activity. */
public class LauncherApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LauncherAppState.setApplicationContext(this);
        LauncherModel.getWorkerLooper();
    }
}
