/*
 * Robolectric tests of the sidebar widgets inside a Launcher: the battery widget and the control
 * centre follow a sticky battery broadcast and the night-mode setting, their buttons start
 * activities, a dialog or toasts, and the two calendar widgets list events read through the
 * calendar authority. That authority is served by FakeCalendar, which reads the static events list
 * each test fills. setUp clears that list, resets the battery singleton and sends a 50% charging
 * broadcast before the launcher is built, so each test starts from the same state. Helpers find a
 * widget by type in the sidebar's view tree and bind each RecyclerView item into a fresh view for
 * checking.
 */
package com.welrovan.os14.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.*;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.battery.battery.BatteryActivity;
import com.example.search.SearchActivity;
import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.setting.data.SettingData;
import com.welrovan.os14.launcher.util.BatteryObserved;
import com.welrovan.os14.notificationtoolbar.OverlayService;
import com.welrovan.os14.widget.battery.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetsTest {
    /**
     * One hour and one day in milliseconds.
     */
    static final long H = 3600_000L, DAY = 24 * H;
    static final String CAL = Manifest.permission.READ_CALENDAR;
    /**
     * Rows of title, colour string, start and end in milliseconds, with an optional fifth field
     * marking a repeating event; static so FakeCalendar, which Robolectric creates, can read what
     * a test adds.
     */
    static final List<Object[]> events = new ArrayList<>();
    Application app;
    Launcher launcher;

    /** Answers with the events inside its two bounds; a repeating one (a fifth field) is an instance only. */
    public static class FakeCalendar extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * args[0] is the lower bound on start and args[1] the upper bound on end, so with bounds
         * now and now + DAY an event from now + H to now + 2H is kept and one starting at now - H
         * is not.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // A repeating row goes out only for a path starting with /instances; only its first
            // four fields are copied, and MatrixCursor rejects a row whose length differs from the
            // column count, so callers must ask for exactly four columns.
            for (Object[] e : events) if ((e.length == 4 || uri.getPath().startsWith("/instances")) && (long) e[2] >= Long.parseLong(args[0]) && (long) e[3] <= Long.parseLong(args[1])) cursor.addRow(Arrays.copyOf(e, 4));
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Clears the static singleton by reflection so nothing from an earlier test's launcher
        // carries over.
        field(BatteryObserved.class, "sInstance").set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Sticky, so receivers registered while the launcher is built still get the 50% level.
        app.sendStickyBroadcast(battery(50));
        // Calendar queries made through the content resolver now reach FakeCalendar.
        Robolectric.buildContentProvider(FakeCalendar.class).create(CalendarContract.AUTHORITY);
        // The list is static and would otherwise keep rows from the previous test.
        events.clear();
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Robolectric leaves the window GONE; the system tells the views it is shown.
        launcher.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        idle();
    }

    /**
     * With scale 100 the level is the percentage; the status is always charging.
     */
    static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
    }

    /**
     * Each call consumes one intent, so successive calls return successive launches.
     */
    Intent started() {
        return shadowOf(launcher).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T widget(Class<T> type) {
        return find(launcher.getSidebar(), type);
    }

    /**
     * Depth first, children before the view itself, so the deepest first match wins; null when
     * nothing in the tree has the type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Reads the ring's private sweepAngle; the tests expect 3.6 degrees per percent, so 50% is 180
     * and 80% is 288.
     */
    static float sweep(View ring) throws Exception {
        return field(BatteryCircleView.class, "sweepAngle").getFloat(ring);
    }

    /** Each item of a list, bound into a fresh item view. */
    static List<View> items(View widget, int listId) {
        RecyclerView list = widget.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 0 for every position and a new holder each time, so each item is bound
            // into its own view whatever the list has laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            items.add(holder.itemView);
        }
        return items;
    }

    static List<View> rows(View widget) {
        return items(widget, R.id.calendar_schedule);
    }

    static String text(View view, int id) {
        // An id of 0 means the view passed is itself the TextView.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    static void assertColor(int color, View row) {
        // Compares the filter on the row's colour marker with one built from the colour and
        // SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), ((ImageView) row.findViewById(R.id.schedule_color)).getColorFilter());
    }

    @Test
    public void sidebarWidgetsShowContentAndFollowBatteryAndTheme() throws Exception {
        for (Class<? extends BaseWidget> type : List.of(ControlCenterWidget.class, BatteryWidget.class, CalendarWidget.class, CalendarWidget2.class)) {
            // Each widget's first child in its container must have been laid out with a nonzero
            // size.
            View content = widget(type).container.getChildAt(0);
            assertTrue(type.getSimpleName(), content.getWidth() > 0 && content.getHeight() > 0);
        }
        BatteryWidget batteryWidget = widget(BatteryWidget.class);
        View ring = widget(ControlCenterWidget.class).findViewById(R.id.os_switch_battery);
        assertEquals("50%", text(batteryWidget, R.id.battery_widget_tv));
        assertEquals(180f, sweep(ring), 0.01);
        // A new sticky broadcast at 80% reaches both widgets once the looper runs.
        app.sendStickyBroadcast(battery(80));
        idle();
        assertEquals("80%", text(batteryWidget, R.id.battery_widget_tv));
        assertEquals(288f, sweep(ring), 0.01);
        assertEquals(288f, sweep(batteryWidget.findViewById(R.id.battery_widget_iv)), 0.01);

        // Night mode is switched on in settings, then each widget's updateTheme is called by hand
        // before the colours are read.
        SettingData.setNightModeEnable(app, true);
        batteryWidget.updateTheme();
        widget(ControlCenterWidget.class).updateTheme();
        assertEquals(0xFFFFFFFF, ((TextView) batteryWidget.findViewById(R.id.battery_widget_tv)).getCurrentTextColor());
        assertTrue(((BatteryCircleView) batteryWidget.findViewById(R.id.battery_widget_iv)).tinted);
        assertTrue(((BatteryCircleView) ring).tinted);
    }

    @Test
    public void widgetClicksOpenSearchBatteryOverlayOrTips() {
        // Row 0 holds the control centre's buttons and row 1 the battery widget's, both in the
        // order search, battery, notification, control, so each loop pass runs the same checks on
        // one widget.
        int[][] ids = {{R.id.os_switch_search, R.id.os_switch_battery, R.id.os_switch_notify, R.id.os_switch_control},
                {R.id.battery_search_iv, R.id.battery_widget_iv, R.id.battery_notification_iv, R.id.battery_control_iv}};
        View[] widgets = {widget(ControlCenterWidget.class), widget(BatteryWidget.class)};
        for (int i = 0; i < 2; i++) {
            widgets[i].findViewById(ids[i][0]).performClick();
            assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
            widgets[i].findViewById(ids[i][1]).performClick();
            // The battery screen built from the started intent shows the 50% charging state from
            // the broadcast sent in setUp.
            BatteryActivity battery = Robolectric.buildActivity(BatteryActivity.class, started()).setup().get();
            assertEquals("50%", text(battery.findViewById(R.id.battery_level), 0));
            assertEquals(app.getString(R.string.battery_charging), text(battery.findViewById(R.id.battery_state), 0));

            // Without overlay permission the notification button shows a dialog whose positive
            // button opens the overlay-permission settings for this package.
            ShadowSettings.setCanDrawOverlays(false);
            widgets[i].findViewById(ids[i][2]).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent settings = started();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());

            ShadowSettings.setCanDrawOverlays(true);
            // With the permission granted but no service instance, the control and notification
            // buttons each show a tip toast.
            OverlayService.instance = null;
            widgets[i].findViewById(ids[i][3]).performClick();
            assertEquals(app.getString(R.string.widget_control_click_tips), ShadowToast.getTextOfLatestToast());
            widgets[i].findViewById(ids[i][2]).performClick();
            assertEquals(app.getString(R.string.widget_notification_click_tips), ShadowToast.getTextOfLatestToast());
        }
    }

    static long today8() {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 8, 0, 0);
        // Calendar.set leaves the milliseconds as they were, so dividing and multiplying by 1000
        // drops them, giving exactly 8:00:00.000 today.
        return c.getTimeInMillis() / 1000 * 1000;
    }

    @Test
    public void calendarClickAsksPermissionThenRefreshesOrOpensTheCalendar() {
        // The event starts a minute after now or after 8:00 today, whichever is later, so it is
        // still ahead and not before eight.
        long start = Math.max(System.currentTimeMillis(), today8()) + 60_000;
        events.add(new Object[]{"Standup", "1", start, start + 60_000});
        for (BaseWidget w : new BaseWidget[]{widget(CalendarWidget.class), widget(CalendarWidget2.class)}) {
            // Without the calendar permission a click requests it with code 3002, remembers the
            // widget on the launcher and leaves the list empty.
            shadowOf(app).denyPermissions(CAL);
            w.findViewById(R.id.calendar_parent).performClick();
            assertEquals(3002, shadowOf(launcher).getLastRequestedPermission().requestCode);
            assertSame(w, launcher.mPermissionReqBaseView);
            assertEquals(0, rows(w).size());

            shadowOf(app).grantPermissions(CAL);
            // 0 is PERMISSION_GRANTED; delivering the result makes the remembered widget load the
            // event, and a later click opens a calendar app instead.
            launcher.onRequestPermissionsResult(3002, new String[]{CAL}, new int[]{0});
            assertEquals("Standup", text(rows(w).get(0), R.id.schedule_title));
            w.findViewById(R.id.calendar_parent).performClick();
            assertTrue(started().hasCategory(Intent.CATEGORY_APP_CALENDAR));
        }
    }

    @Test
    public void openingTheSidebarRereadsTheEvents() {
        shadowOf(app).grantPermissions(CAL);
        long start = Math.max(System.currentTimeMillis(), today8()) + 60_000;
        events.add(new Object[]{"Standup", "1", start, start + 60_000});
        // Events added after the launcher was built are not listed until the sidebar is opened.
        assertEquals(0, rows(widget(CalendarWidget2.class)).size());
        launcher.getSlidingMenu().showMenu();
        assertEquals("Standup", text(rows(widget(CalendarWidget2.class)).get(0), R.id.schedule_title));
    }

    @Test
    public void calendarRulesWindowLimitAllDayColourAndNoPermission() {
        shadowOf(app).grantPermissions(CAL);
        long now = System.currentTimeMillis();
        // Month widget case: Past has already begun, Trip repeats and so is found only through an
        // instances query, and Fourth is the latest of four future events, so three rows remain:
        // Dentist, Holiday, Trip.
        events.add(new Object[]{"Past", "1", now - H, now + H});
        // Dentist's colour string is the signed int value of 0xFF0000FF.
        events.add(new Object[]{"Dentist", "-16776961", now + H, now + 2 * H});
        events.add(new Object[]{"Holiday", null, now + DAY, now + 2 * DAY});
        events.add(new Object[]{"Trip", "1", now + 6 * DAY, now + 6 * DAY + H, "weekly"});
        events.add(new Object[]{"Fourth", "1", now + 6 * DAY + H, now + 6 * DAY + 2 * H});
        CalendarWidget month = widget(CalendarWidget.class);
        month.updateSchedule();
        List<View> rows = rows(month);
        assertEquals(3, rows.size());
        SimpleDateFormat f = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        assertEquals(f.format(now + H) + " - " + f.format(now + 2 * H), text(rows.get(0), R.id.schedule_duration));
        assertColor(0xFF0000FF, rows.get(0));
        assertEquals("Holiday", text(rows.get(1), R.id.schedule_title));
        // Holiday, a full day long, has its time range hidden, and with no colour it gets -56798.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.schedule_duration).getVisibility());
        assertColor(-56798, rows.get(1));
        assertEquals("Trip", text(rows.get(2), R.id.schedule_title));

        long eight = today8();
        events.clear();
        // Day widget case: Early ends at eight and Tomorrow is on the next day, so only Meeting, a
        // repeating event from nine to ten today, is listed.
        events.add(new Object[]{"Early", "1", eight - H, eight});
        events.add(new Object[]{"Meeting", null, eight + H, eight + 2 * H, "weekly"});
        events.add(new Object[]{"Tomorrow", "1", eight + DAY + 4 * H, eight + DAY + 5 * H});
        CalendarWidget2 day = widget(CalendarWidget2.class);
        day.updateSchedule();
        rows = rows(day);
        assertEquals(1, rows.size());
        assertEquals("Meeting", text(rows.get(0), R.id.schedule_title));
        // With no colour, the day widget's row uses 0xFFFF2222, not the month widget's -56798.
        assertColor(0xFFFF2222, rows.get(0));

        // Without permission an update keeps the rows already shown rather than emptying the list.
        shadowOf(app).denyPermissions(CAL);
        events.clear();
        month.updateSchedule();
        day.updateSchedule();
        assertEquals(3, rows(month).size());
        assertEquals(1, rows(day).size());
    }

    @Test
    public void monthGridStartsOnTheFirstWeekdayAndMarksToday() {
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH), days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // offset is the number of blank cells before day 1, 0 when the month begins on a Sunday.
        int offset = c.get(Calendar.DAY_OF_WEEK) - 1;
        List<View> cells = items(widget(CalendarWidget.class), R.id.calendar_day_rv);
        // Seven weekday headers, then blanks and days rounded up to whole weeks: a 31-day month
        // starting on Wednesday has offset 3 and (31 + 3 + 6) / 7 = 5 weeks, so 42 cells.
        assertEquals(7 + (days + offset + 6) / 7 * 7, cells.size());
        // Cell 6 + offset is the last header, S, when there is no blank, and otherwise the last
        // blank cell.
        assertEquals(offset == 0 ? "S" : "", text(cells.get(6 + offset), 0));
        assertEquals("1", text(cells.get(7 + offset), 0));
        assertEquals(String.valueOf(days), text(cells.get(6 + offset + days), 0));
        // Day n sits at cell 6 + offset + n, so today's cell is found the same way; its text is
        // white.
        assertEquals(0xFFFFFFFF, ((TextView) cells.get(6 + offset + today)).getCurrentTextColor());
    }
}
