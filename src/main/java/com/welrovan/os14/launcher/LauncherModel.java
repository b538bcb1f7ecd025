/*
 * Loads the launchable apps of other packages into mBgAllAppsList, sorted by title, and owns one
 * HandlerThread started when the class is initialised. loadAllApps runs on the caller's thread and
 * swaps in a new list when done, so readers holding the old list keep it unchanged.
 */
package com.welrovan.os14.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.HandlerThread;
import android.os.Looper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the launchable apps, read from the PackageManager, and the worker thread that background
 * work of the launcher runs on.
 */
public class LauncherModel {
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");

    static {
        // Starting the thread in the static initializer means it runs before any getWorkerLooper
        // call; getLooper waits for the looper if it is not ready yet.
        sWorkerThread.start();
    }

    public final AllAppsList mBgAllAppsList = new AllAppsList();

    public static Looper getWorkerLooper() {
        return sWorkerThread.getLooper();
    }

    public static Comparator<AppInfo> getAppNameComparator() {
        // The Collator uses the default locale, so sorting follows that language's order rather
        // than raw character codes. A null title compares as the text "null".
        final Collator collator = Collator.getInstance();
        return new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return collator.compare(String.valueOf(a.title), String.valueOf(b.title));
            }
        };
    }

    /** Replaces the list with the activities that answer MAIN/LAUNCHER, sorted by title. */
    public void loadAllApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(main, 0);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : infos) {
            // Skips this app's own launcher entries, so it never lists itself.
            if (info.activityInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            app.title = info.loadLabel(pm);
            // Labels and icons are loaded for each app inside the loop, all on the calling thread.
            app.iconBitmap = Utilities.createIconBitmap(info.loadIcon(pm), context);
            apps.add(app);
        }
        Collections.sort(apps, getAppNameComparator());
        mBgAllAppsList.data = apps;
    }

    public static class AllAppsList {
        public ArrayList<AppInfo> data = new ArrayList<>();
    }
}
