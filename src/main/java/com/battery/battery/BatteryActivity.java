/*
 * Shows the battery level and charging state. The screen subscribes to the shared BatteryObserved
 * only between onResume and onPause, and each onBatteryChange callback repaints both text views.
 */
package com.battery.battery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.TextView;

import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.util.BatteryObserved;

/** Shows the battery level and whether it charges, kept current while the screen is shown. */
public class BatteryActivity extends Activity implements BatteryObserved.BatteryObserver {
    private TextView levelText;
    private TextView stateText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BatteryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_activity);
        levelText = (TextView) findViewById(R.id.battery_level);
        stateText = (TextView) findViewById(R.id.battery_state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BatteryObserved observed = BatteryObserved.getBatteryObserved(this);
        observed.addListener(this);
        // Paints the values BatteryObserved holds now, so the screen is correct before any
        // callback arrives.
        onBatteryChange(observed.getBatteryLevel(), observed.getBatteryState());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so no callbacks reach the views while the screen is
        // hidden.
        BatteryObserved.getBatteryObserved(this).removeListener(this);
    }

    @Override
    public void onBatteryChange(int level, int state) {
        levelText.setText(level + "%");
        // Only charging and full get their own text; every other status, such as discharging or
        // unknown, shows as not charging. The level is printed as given, so 57 becomes 57%.
        stateText.setText(state == BatteryManager.BATTERY_STATUS_CHARGING ? R.string.battery_charging
                : state == BatteryManager.BATTERY_STATUS_FULL ? R.string.battery_full : R.string.battery_not_charging);
    }
}
