package com.welrovan.os14.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.battery.battery.BatteryActivity;
import com.example.search.SearchActivity;
import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.setting.data.SettingData;
import com.welrovan.os14.launcher.util.BatteryObserved;
import com.welrovan.os14.notificationtoolbar.OverlayService;
import com.welrovan.os14.widget.battery.BatteryCircleView;
import com.welrovan.os14.widget.battery.BatteryWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetsTest {
    static final long H = 3600_000L, DAY = 24 * H;
    static final List<Object[]> events = new ArrayList<>();
    Application app;
    Launcher launcher;

    /** The calendar provider: answers the events query honouring its two bounds. */
    public static class FakeCalendar extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] e : events) {
                if ((long) e[2] >= Long.parseLong(args[0]) && (long) e[3] <= Long.parseLong(args[1])) cursor.addRow(e);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        Field instance = BatteryObserved.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(battery(50));
        Robolectric.buildContentProvider(FakeCalendar.class).create(CalendarContract.AUTHORITY);
        events.clear();
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
    }

    static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T widget(Class<T> type) {
        return find(launcher.getSidebar(), type);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static float sweep(BatteryCircleView ring) throws Exception {
        Field field = BatteryCircleView.class.getDeclaredField("sweepAngle");
        field.setAccessible(true);
        return field.getFloat(ring);
    }

    /** The rows the schedule list binds, each as a bound item view. */
    static List<View> rows(View widget) {
        RecyclerView list = widget.findViewById(R.id.calendar_schedule);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.schedule_title)).getText().toString();
    }

    static void assertColor(int color, View row) {
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), ((ImageView) row.findViewById(R.id.schedule_color)).getColorFilter());
    }

    @Test
    public void sidebarShowsTheFourWidgetsWithContentAndRingsFollowTheBattery() throws Exception {
        for (Class<? extends BaseWidget> type : List.of(ControlCenterWidget.class, BatteryWidget.class, CalendarWidget.class, CalendarWidget2.class)) {
            BaseWidget w = widget(type);
            assertTrue(type.getSimpleName(), w.container.getWidth() > 0 && w.container.getHeight() > 0);
            View content = ((ViewGroup) w.container).getChildAt(0);
            assertTrue(type.getSimpleName(), content.getWidth() > 0 && content.getHeight() > 0);
        }
        BatteryWidget batteryWidget = widget(BatteryWidget.class);
        BatteryCircleView controlRing = widget(ControlCenterWidget.class).findViewById(R.id.os_switch_battery);
        TextView percent = batteryWidget.findViewById(R.id.battery_widget_tv);
        assertEquals("50%", percent.getText().toString());
        assertEquals(180f, sweep(controlRing), 0.01);

        app.sendStickyBroadcast(battery(80));
        idle();
        assertEquals("80%", percent.getText().toString());
        assertEquals(288f, sweep(controlRing), 0.01);
        assertEquals(288f, sweep(batteryWidget.findViewById(R.id.battery_widget_iv)), 0.01);

        SettingData.setNightModeEnable(app, true);
        batteryWidget.updateTheme();
        widget(ControlCenterWidget.class).updateTheme();
        assertEquals(0xFFFFFFFF, percent.getCurrentTextColor());
        assertTrue(((BatteryCircleView) batteryWidget.findViewById(R.id.battery_widget_iv)).tinted);
        assertTrue(controlRing.tinted);
    }

    @Test
    public void widgetClicksGoWhereTheirCodeSays() {
        int[][] ids = {{R.id.os_switch_search, R.id.os_switch_battery, R.id.os_switch_notify, R.id.os_switch_control},
                {R.id.battery_search_iv, R.id.battery_widget_iv, R.id.battery_notification_iv, R.id.battery_control_iv}};
        View[] widgets = {widget(ControlCenterWidget.class), widget(BatteryWidget.class)};
        for (int i = 0; i < 2; i++) {
            widgets[i].findViewById(ids[i][0]).performClick();
            assertEquals(SearchActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
            widgets[i].findViewById(ids[i][1]).performClick();
            assertEquals(BatteryActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

            ShadowSettings.setCanDrawOverlays(false);
            widgets[i].findViewById(ids[i][2]).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent settings = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());

            ShadowSettings.setCanDrawOverlays(true);
            OverlayService.instance = null;
            widgets[i].findViewById(ids[i][3]).performClick();
            assertEquals(app.getString(R.string.widget_control_click_tips), ShadowToast.getTextOfLatestToast());
            widgets[i].findViewById(ids[i][2]).performClick();
            assertEquals(app.getString(R.string.widget_notification_click_tips), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void calendarClickAsksPermissionThenRefreshesOrOpensTheCalendar() {
        long start = Math.max(System.currentTimeMillis(), today8()) + 60_000;
        events.add(new Object[]{"Standup", "-16776961", start, start + 60_000});
        for (BaseWidget w : new BaseWidget[]{widget(CalendarWidget.class), widget(CalendarWidget2.class)}) {
            shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
            w.findViewById(R.id.calendar_parent).performClick();
            assertEquals(3002, shadowOf(launcher).getLastRequestedPermission().requestCode);
            assertSame(w, launcher.mPermissionReqBaseView);
            assertEquals(0, rows(w).size());

            shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
            launcher.onRequestPermissionsResult(3002, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals("Standup", title(rows(w).get(0)));

            w.findViewById(R.id.calendar_parent).performClick();
            assertTrue(shadowOf(launcher).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_CALENDAR));
        }
    }

    static long today8() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void calendarRulesWindowLimitAllDayColourAndNoPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        long now = System.currentTimeMillis();
        events.add(new Object[]{"Past", "-16776961", now - H, now + H});
        events.add(new Object[]{"Dentist", "-16776961", now + H, now + 2 * H});
        events.add(new Object[]{"Holiday", null, now + DAY, now + 2 * DAY});
        events.add(new Object[]{"Trip", "-16776961", now + 6 * DAY, now + 6 * DAY + H});
        events.add(new Object[]{"Fourth", "-16776961", now + 6 * DAY + H, now + 6 * DAY + 2 * H});
        CalendarWidget month = widget(CalendarWidget.class);
        month.updateSchedule();
        List<View> rows = rows(month);
        assertEquals(3, rows.size());
        assertEquals("Dentist", title(rows.get(0)));
        TextView duration = rows.get(0).findViewById(R.id.schedule_duration);
        SimpleDateFormat f = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        assertEquals(f.format(new Date(now + H)) + " - " + f.format(new Date(now + 2 * H)), duration.getText().toString());
        assertColor(0xFF0000FF, rows.get(0));
        assertEquals("Holiday", title(rows.get(1)));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.schedule_duration).getVisibility());
        assertColor(-56798, rows.get(1));
        assertEquals("Trip", title(rows.get(2)));

        long eight = today8();
        events.clear();
        events.add(new Object[]{"Early", "1", eight - H, eight});
        events.add(new Object[]{"Meeting", null, eight + H, eight + 2 * H});
        events.add(new Object[]{"Tomorrow", "1", eight + DAY + 4 * H, eight + DAY + 5 * H});
        CalendarWidget2 day = widget(CalendarWidget2.class);
        day.updateSchedule();
        rows = rows(day);
        assertEquals(1, rows.size());
        assertEquals("Meeting", title(rows.get(0)));
        assertColor(0xFFFF2222, rows.get(0));

        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        events.clear();
        month.updateSchedule();
        day.updateSchedule();
        assertEquals(3, rows(month).size());
        assertEquals("Meeting", title(rows(day).get(0)));
    }

    @Test
    public void monthGridStartsOnTheFirstWeekdayAndMarksToday() {
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH), days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        int offset = c.get(Calendar.DAY_OF_WEEK) - 1;
        CalendarWidget month = widget(CalendarWidget.class);
        System.out.println("DBG vis=" + month.getWindowVisibility() + " att=" + month.isAttachedToWindow() + " shown=" + month.isShown() + " w=" + month.getWidth() + " sidebar=" + launcher.getSidebar().isShown() + " decor=" + launcher.getWindow().getDecorView().getWindowVisibility() + " " + launcher.getWindow().getDecorView().getVisibility()+ " drag=" + launcher.getDragLayer().getWindowVisibility());
        RecyclerView grid = month.findViewById(R.id.calendar_day_rv);
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<TextView> cells = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            cells.add((TextView) holder.itemView);
        }
        assertEquals(7 + (days + offset + 6) / 7 * 7, cells.size());
        assertEquals("S", cells.get(0).getText().toString());
        for (int i = 7; i < 7 + offset; i++) assertEquals("", cells.get(i).getText().toString());
        assertEquals("1", cells.get(7 + offset).getText().toString());
        assertEquals(String.valueOf(days), cells.get(6 + offset + days).getText().toString());
        assertEquals(0xFFFFFFFF, cells.get(6 + offset + today).getCurrentTextColor());
        assertEquals(0xFF000000, cells.get(7 + offset).getCurrentTextColor() | (today == 1 ? 0xFF000000 : 0));
    }
}
