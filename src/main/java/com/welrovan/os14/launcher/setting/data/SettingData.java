/*
 * Static getters and setters over one private SharedPreferences file, each pair sharing a key
 * constant declared below. Every read reopens the file through prefs(), and every write goes
 * through apply(), which updates memory at once and writes to disk in the background. Defaults
 * differ per key: false, true, null, "", a fixed string from another class, or a value computed at
 * read time from the model or the system configuration.
 */
package com.welrovan.os14.launcher.setting.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.welrovan.os14.launcher.AppInfo;
import com.welrovan.os14.launcher.LauncherAppState;
import com.welrovan.os14.notificationtoolbar.NotificationToolbarMoreActivity;

/** The launcher's settings, kept in one SharedPreferences file. */
public class SettingData {
    /**
     * The file name. Changing it makes every read fall back to its default, because the old file
     * is no longer consulted.
     */
    private static final String PREFS = "launcher_settings";
    private static final String DESKTOP_SHOW_NOTIFICATION = "pref_desktop_show_notification";
    private static final String SHOW_BADGE_APPS = "pref_show_badge_apps";
    private static final String DOCK_DEFAULT_MESSAGE = "pref_notification_dock_default_message";
    private static final String DOCK_DEFAULT_PHONE = "pref_notification_dock_default_phone";
    private static final String NIGHT_MODE = "pref_night_mode_enable";
    private static final String ENABLE_NOTIFICATION_CENTER = "pref_enable_notification_center";
    private static final String NOTIFICATION_TOOLBAR_MORE = "pref_notification_toolbar_more";
    private static final String ENABLE_NOTIFICATION_TOOLBAR = "pref_common_enable_notification_toolbar";
    private static final String SIDEBAR_WIDGETS = "pref_sidebar_widgets";

    /**
     * MODE_PRIVATE limits the file to this app's user id.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getDesktopShowNotification(Context context) {
        return prefs(context).getBoolean(DESKTOP_SHOW_NOTIFICATION, false);
    }

    public static void setDesktopShowNotification(Context context, boolean show) {
        prefs(context).edit().putBoolean(DESKTOP_SHOW_NOTIFICATION, show).apply();
    }

    /** The packages stored under the given key, or null when none are. */
    public static String getNotificationAppsPkg(Context context, String key) {
        // The key comes from the caller rather than from a constant here, so several package lists
        // can sit in the file side by side.
        return prefs(context).getString(key, null);
    }

    public static void setNotificationAppsPkg(Context context, String key, String packages) {
        prefs(context).edit().putString(key, packages).apply();
    }

    /** The packages chosen for badges, "" when none is; every launchable app until it is saved. */
    public static String getShowBadgeApps(Context context) {
        // Before the first save, the list is built from the model's background all-apps list, with
        // one package per app and each followed by ';'. For example, two apps give "a;b;". A
        // package with several entries in that list appears once per entry.
        if (!prefs(context).contains(SHOW_BADGE_APPS)) {
            StringBuilder packages = new StringBuilder();
            for (AppInfo app : LauncherAppState.getInstance().getModel().mBgAllAppsList.data) {
                packages.append(app.componentName.getPackageName()).append(';');
            }
            return packages.toString();
        }
        // Once a value is saved, even "" is returned as stored. contains() is what separates
        // "never saved" from "saved empty".
        return prefs(context).getString(SHOW_BADGE_APPS, "");
    }

    public static void setShowBadgeApps(Context context, String packages) {
        prefs(context).edit().putString(SHOW_BADGE_APPS, packages).apply();
    }

    /** The default message app as "package;class;". */
    public static String getNotificationDockDefaultMessageCom(Context context) {
        // This is "" until a component has been saved.
        return prefs(context).getString(DOCK_DEFAULT_MESSAGE, "");
    }

    public static void setNotificationDockDefaultMessageCom(Context context, String component) {
        prefs(context).edit().putString(DOCK_DEFAULT_MESSAGE, component).apply();
    }

    /** The default phone app as "package;class;". */
    public static String getNotificationDockDefaultPhoneCom(Context context) {
        return prefs(context).getString(DOCK_DEFAULT_PHONE, "");
    }

    /** Follows the system's night mode until it is saved. */
    public static boolean getNightModeEnable(Context context) {
        // Masking keeps only the night bits of uiMode, leaving NIGHT_YES, NIGHT_NO or
        // NIGHT_UNDEFINED, so the default is true only when the system is in night mode.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // A stored value, once written, overrides the system setting from then on.
        return prefs(context).getBoolean(NIGHT_MODE, uiMode == Configuration.UI_MODE_NIGHT_YES);
    }

    public static void setNightModeEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean(NIGHT_MODE, enable).apply();
    }

    public static boolean isEnableNotificationCenter(Context context) {
        // This is on until something stores false under this key.
        return prefs(context).getBoolean(ENABLE_NOTIFICATION_CENTER, true);
    }

    /** The five toolbar slots as "a;b;c;d;e;". */
    public static String getNotificationToolbarMore(Context context) {
        // Before any save, this returns the activity's DEFAULT_TABS, which uses the same slot
        // format that DoneClickListener writes.
        return prefs(context).getString(NOTIFICATION_TOOLBAR_MORE, NotificationToolbarMoreActivity.DEFAULT_TABS);
    }

    public static void setNotificationToolbarMore(Context context, String tabs) {
        prefs(context).edit().putString(NOTIFICATION_TOOLBAR_MORE, tabs).apply();
    }

    public static boolean getCommonEnableNotificationToolbar(Context context) {
        // Like the notification center flag, this defaults to enabled.
        return prefs(context).getBoolean(ENABLE_NOTIFICATION_TOOLBAR, true);
    }

    public static void setCommonEnableNotificationToolbar(Context context, boolean enable) {
        prefs(context).edit().putBoolean(ENABLE_NOTIFICATION_TOOLBAR, enable).apply();
    }

    /** The widgets the sidebar shows, as their class names separated by ';', or null for all. */
    public static String getSidebarWidgets(Context context) {
        // Null means nothing was saved, which callers treat as all widgets. A saved "" is returned
        // as "".
        return prefs(context).getString(SIDEBAR_WIDGETS, null);
    }

    public static void setSidebarWidgets(Context context, String widgets) {
        prefs(context).edit().putString(SIDEBAR_WIDGETS, widgets).apply();
    }
}
