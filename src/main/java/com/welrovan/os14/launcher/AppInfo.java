package com.welrovan.os14.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app of the all-apps list, or a built-in toolbar entry when toolbarTag is set.
 */
public class AppInfo {
    public CharSequence title;
    public Bitmap iconBitmap;
    public ComponentName componentName;
    public String toolbarTag;

    public AppInfo() {
    }

    /** The intent that starts the app's launcher activity in a new task. */
    public static Intent makeLaunchIntent(ComponentName componentName) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
