/*
 * A full-screen control panel that fills its five slots from the saved "a;b;c;d;e;" setting and
 * acts on taps by each slot's tag. refresh gives each slot one of three kinds of tag: a built-in
 * tag, a flattened component name of a launcher app, or null for nothing. onClick branches on that
 * tag. A long press on a slot opens the chooser instead. The torch works in two steps: onClick
 * asks FlashlightManager for the torch state, and result receives it and switches it the other
 * way. Notifications are not shown here; they are passed on to the notification center's worker.
 */
package com.welrovan.os14.notificationtoolbar;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.os14.launcher.AppInfo;
import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.LauncherAppState;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.setting.data.SettingData;
import com.welrovan.os14.launcher.util.FlashlightManager;
import com.welrovan.os14.launcher.util.FlashlightManagerListener;

import java.util.ArrayList;
import java.util.Arrays;

import static com.welrovan.os14.notificationtoolbar.NotificationToolbarMoreActivity.*;

/**
 * The control center: the five slots chosen on NotificationToolbarMoreActivity and the music
 * controller, over a dimmed background that closes it when tapped. Hidden until opened.
 */
public class NotificationToolbarView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, FlashlightManagerListener {
    /** The built-in slots with the icons and labels NotificationToolbarMoreActivity.addTab uses. */
    static final String[] TAGS = {TAG_ALL_APPS, TAG_WIFI, TAG_DATA, TAG_TORCH, TAG_BOOST};
    /**
     * ICONS and LABELS are indexed in step with TAGS; for example, index 3 of each gives the torch
     * icon and label.
     */
    static final int[] ICONS = {R.drawable.tool_app, R.drawable.switch_wifi_on, R.drawable.switch_network_on,
            R.drawable.switch_flash_light_state_on, R.drawable.notification_toolbar_clean_large_icon};
    static final int[] LABELS = {R.string.switch_all_apps, R.string.switcher_wifi, R.string.switch_apnswitch,
            R.string.switch_torch, R.string.switch_boost};

    final NotificationCenterView centerView;
    private final ViewGroup slots;
    private final MusicControllerView mpController;

    public NotificationToolbarView(Context context, NotificationCenterView centerView) {
        super(context);
        this.centerView = centerView;
        inflate(context, R.layout.notification_toolbar, this);
        slots = (ViewGroup) findViewById(R.id.toolbar_slots);
        mpController = (MusicControllerView) findViewById(R.id.music_controller);
        setBackgroundColor(getResources().getColor(R.color.toolbar_dim));
        // The root is a click target too, so a tap on the dimmed area outside the slots reaches
        // onClick with view == this and closes the panel.
        setOnClickListener(this);
        setVisibility(GONE);
        // The slots are filled only here and in later calls to refresh, so a changed setting shows
        // only after refresh runs again.
        refresh();
    }

    public MusicControllerView getMpController() {
        return mpController;
    }

    /** Reads the saved "a;b;c;d;e;" again. An entry that names nothing known leaves its slot empty. */
    public void refresh() {
        // split drops trailing empty strings, so "a;b;;;;" yields only two entries and slots 2 to
        // 4 get a null tag from the next check.
        String[] saved = SettingData.getNotificationToolbarMore(getContext()).split(";");
        for (int i = 0; i < TAGS.length; i++) {
            View slot = slots.getChildAt(i);
            String tag = i < saved.length ? saved[i] : null;
            ImageView icon = (ImageView) slot.findViewById(R.id.tab_icon);
            TextView text = (TextView) slot.findViewById(R.id.tab_text);
            // indexOf(null) is -1, and findApp(null) finds nothing because equals(null) is false,
            // so a null entry ends up as an empty slot.
            int builtIn = Arrays.asList(TAGS).indexOf(tag);
            AppInfo app = builtIn < 0 ? findApp(tag) : null;
            if (builtIn >= 0) {
                icon.setImageResource(ICONS[builtIn]);
                text.setText(LABELS[builtIn]);
            } else {
                icon.setImageBitmap(app == null ? null : app.iconBitmap);
                text.setText(app == null ? null : app.title);
            }
            // A slot that matched nothing gets a null tag, and onClick then ignores taps on it.
            slot.setTag(builtIn >= 0 || app != null ? tag : null);
            // Listeners are set on empty slots as well, so a long press on an empty slot still
            // opens the chooser.
            slot.setOnClickListener(this);
            slot.setOnLongClickListener(this);
        }
    }

    private static ArrayList<AppInfo> apps() {
        // The launcher model's list of all apps; findApp searches it and the boost action loops
        // over it.
        return LauncherAppState.getInstance().getModel().mBgAllAppsList.data;
    }

    private static AppInfo findApp(String tag) {
        for (AppInfo app : apps()) {
            // Apps are matched by the short flattened component name, the same form onClick turns
            // back into a ComponentName for launching.
            if (app.componentName.flattenToShortString().equals(tag)) {
                return app;
            }
        }
        return null;
    }

    public void addNotification(StatusBarNotification sbn) {
        centerView.postOnWorker(sbn);
    }

    void open() {
        mpController.show();
        setVisibility(VISIBLE);
    }

    void close() {
        setVisibility(GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN closes the panel, so one Back press closes it once; the event still
        // goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            close();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        if (view == this) {
            close();
            return;
        }
        String tag = (String) view.getTag();
        Context context = getContext();
        if (tag == null) {
            return;
        }
        if (tag.equals(TAG_ALL_APPS)) {
            startActivity(new Intent(context, Launcher.class));
            close();
        } else if (tag.equals(TAG_WIFI)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // API 29 and up refuse apps the switch, so the Wi-Fi settings open instead.
            if (!wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled())) {
                startActivity(new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Settings.Panel.ACTION_WIFI : Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (tag.equals(TAG_DATA)) {
            startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        } else if (tag.equals(TAG_TORCH)) {
            // The state arrives later through result, which does the switching.
            FlashlightManager.isFlashlightOn(context, this);
        } else if (tag.equals(TAG_BOOST)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ArrayList<AppInfo> apps = apps();
            for (AppInfo app : apps) {
                // Asks for the background processes of every package in the all-apps list to be
                // killed, whether or not they are running.
                activityManager.killBackgroundProcesses(app.componentName.getPackageName());
            }
            // The count in the toast is the number of apps looped over, not the number of
            // processes stopped; with 120 apps it shows 120.
            Toast.makeText(context, getResources().getString(R.string.toolbar_boost_done, apps.size()), Toast.LENGTH_SHORT).show();
        } else {
            // Any other tag must be a component name, because refresh keeps only known built-in
            // tags or app names and sets null otherwise.
            startActivity(AppInfo.makeLaunchIntent(ComponentName.unflattenFromString(tag)));
        }
    }

    /** A long press on a slot opens the screen that chooses the slots. */
    @Override
    public boolean onLongClick(View view) {
        // The panel closes first so the chooser screen is not left behind it.
        close();
        NotificationToolbarMoreActivity.start(getContext());
        return true;
    }

    private void startActivity(Intent intent) {
        // The context can be a Service, since OverlayService builds this view with itself as the
        // context, so the activity must start in a new task.
        getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The torch state, reported on a worker thread, is switched over. */
    @Override
    public void result(boolean isFlashOn) {
        if (isFlashOn) {
            FlashlightManager.offFlashLight(getContext());
        } else {
            FlashlightManager.onFlashLight(getContext());
        }
    }
}
