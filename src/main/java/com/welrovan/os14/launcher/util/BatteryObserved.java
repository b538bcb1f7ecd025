/*
 * A process-wide singleton that registers one receiver for the battery-changed broadcast on the
 * application context. It caches the level as a percentage and the status code from each
 * broadcast, then pushes both to every added listener. Callers either read the cached values
 * through the getters or subscribe for changes.
 */
package com.welrovan.os14.launcher.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;

/**
 * The battery level in percent and the charging state, from the battery-changed broadcast, handed
 * to the listeners on each change.
 */
public final class BatteryObserved {
    /**
     * Created lazily on the first call and never reset here, so the one receiver stays registered
     * for the life of the process.
     */
    private static BatteryObserved sInstance;
    private final ArrayList<BatteryObserver> listeners = new ArrayList<>();
    private int level;
    private int state = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public interface BatteryObserver {
        void onBatteryChange(int level, int state);
    }

    public static BatteryObserved getBatteryObserved(Context context) {
        // The application context is used so that the registration does not tie the receiver to
        // the caller's activity.
        if (sInstance == null) sInstance = new BatteryObserved(context.getApplicationContext());
        return sInstance;
    }

    private BatteryObserved(Context context) {
        // The broadcast is sticky: registering returns the latest state.
        Intent sticky = context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(intent);
                // Listeners run only after update(), so they always get the values just parsed
                // from this broadcast.
                for (BatteryObserver listener : listeners) listener.onBatteryChange(level, state);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // This seeds level and state before any change arrives. Without it they would stay 0 and
        // UNKNOWN until the next broadcast.
        if (sticky != null) update(sticky);
    }

    private void update(Intent intent) {
        // Scales the level to 0-100 with integer division. For example, level 45 on scale 50 gives
        // 4500 / 50 = 90. Missing extras default to 0 and 100.
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    public int getBatteryLevel() {
        return level;
    }

    public int getBatteryState() {
        return state;
    }

    public void addListener(BatteryObserver listener) {
        listeners.add(listener);
    }

    public void removeListener(BatteryObserver listener) {
        listeners.remove(listener);
    }
}
