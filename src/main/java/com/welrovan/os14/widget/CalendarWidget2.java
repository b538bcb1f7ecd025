/*
 * Shows a white calendar card with today's weekday and date above up to two calendar entries, and
 * opens a calendar intent when the card is tapped. Each time the window becomes visible, the
 * header is refreshed and updateSchedule queries the calendar provider. That query fills
 * scheduleItems, which ScheduleAdapter reads directly, so every change to the list is followed by
 * a notify call. onMeasure sizes the card and derives a row height that the adapter applies when
 * it binds rows, re-notifying when that height changes.
 */
package com.welrovan.os14.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.os14.launcher.CellLayout;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.Utilities;
import com.welrovan.os14.launcher.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CalendarWidget2 extends BaseWidget {
    /**
     * Bold asset font loaded in initViews and shared with the adapter, which applies it to every
     * row title; it is null until initViews runs.
     */
    Typeface typeface;
    private ViewGroup calendarParent;
    private TextView weekView, dayView;
    private RecyclerView scheduleList;
    /**
     * Rows of the list, rebuilt by each query that returns and capped at two; ScheduleAdapter
     * reads them by index.
     */
    private ArrayList<ScheduleItem> scheduleItems = new ArrayList<>();
    private ScheduleAdapter adapter;

    public CalendarWidget2(Context context) {
        super(context);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        container.setBackgroundFillColor(Color.WHITE);
        container.setClipColor(Color.WHITE);
        // The layout goes into container rather than into this view, and the lookups below reach
        // its children through this view's hierarchy.
        LayoutInflater.from(context).inflate(R.layout.widget_ios_calendar_layout, container);
        calendarParent = (ViewGroup) findViewById(R.id.calendar_parent);
        weekView = (TextView) findViewById(R.id.calendar_week);
        dayView = (TextView) findViewById(R.id.calendar_day);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Aileron-Bold.ttf");
        dayView.setTypeface(typeface);
        scheduleList = (RecyclerView) findViewById(R.id.calendar_schedule);
        // The calendar intent is resolved once here and handed to the click listener on the whole
        // card.
        Intent intent = AppUtil.getCalenderIntent(context.getPackageManager());
        calendarParent.setOnClickListener(new CalendarClickListener(this, intent));
        adapter = new ScheduleAdapter();
        scheduleList.setLayoutManager(new LinearLayoutManager(getContext()));
        scheduleList.setAdapter(adapter);
    }

    @Override
    public final String getTitle() {
        return getResources().getString(R.string.os_calendar);
    }

    @Override
    public final void updateSchedule() {
        super.updateSchedule();
        // Before Android 6.0 calendar access is granted at install time, so only newer versions
        // need the runtime check; without the permission the query is skipped and the list keeps
        // whatever it held.
        if (!Utilities.ATLEAST_MARSHMALLOW || getContext().checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Events from 8:00 today through the following 24 hours
                Calendar instance = Calendar.getInstance();
                instance.setTime(new Date());
                instance.set(Calendar.HOUR_OF_DAY, 8);
                instance.set(Calendar.MINUTE, 0);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                // Both bounds are epoch milliseconds as strings, and the same pair serves as the
                // begin/end path of the instances URI and as the selection arguments; if 8:00
                // today is T, the window is T to T + 86,400,000.
                String[] selectArgs = new String[]{instance.getTimeInMillis() + "", (instance.getTimeInMillis() + (1000 * 60 * 60 * 24)) + ""};
                String[] projections = new String[]{CalendarContract.Reminders.TITLE, CalendarContract.Events.CALENDAR_COLOR, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END};
                // Each occurrence, repeating events included, counts once; both its start and end
                // must fall inside the window, so occurrences that cross either bound are left
                // out, as are deleted events. Sorting by start means the first two rows kept are
                // the earliest.
                Cursor cursor = getContext().getContentResolver().query(CalendarContract.Instances.CONTENT_URI.buildUpon().appendPath(selectArgs[0]).appendPath(selectArgs[1]).build(), projections, "begin >= ? and end <= ? and deleted = 0", selectArgs, CalendarContract.Instances.BEGIN);
                // Cleared only after the query returns, so a query that throws leaves the previous
                // rows in place.
                scheduleItems.clear();
                if (cursor != null) {
                    // Locale.ENGLISH keeps the AM/PM marker in English whatever the device
                    // language.
                    SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                    while (cursor.moveToNext()) {
                        // Column indexes follow the projection order: title, calendar color,
                        // begin, end.
                        String title = cursor.getString(0);
                        String color = cursor.getString(1);
                        long startTime = cursor.getLong(2);
                        long endTime = cursor.getLong(3);
                        // All-day and zero-length events show no time range
                        String duration = null;
                        // For example, 9:00 to 10:30 gives "9:00 AM - 10:30 AM", while a span of
                        // zero or of exactly 86,400,000 ms leaves duration null, which the adapter
                        // hides.
                        if (startTime != endTime && endTime - startTime != (24 * 60 * 60 * 1000)) {
                            duration = format.format(new Date(startTime)) + " - " + format.format(new Date(endTime));
                        }
                        scheduleItems.add(new ScheduleItem(title, duration, color));
                        // At most two entries are shown
                        if (scheduleItems.size() >= 2) {
                            break;
                        }
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when the query was skipped or failed; adapter is null only if this is called
        // before initViews.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Height for each schedule row, computed in onMeasure; 0 means not yet measured, and rows then
     * keep their layout height.
     */
    int scheduleItemHeight = 0;

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams containerParams=container.getLayoutParams();
        CellLayout.LayoutParams params = (CellLayout.LayoutParams) getLayoutParams();
        // Integer division comes first: a container 400 px tall over a 4-row span gives 400 / 4 *
        // 2 = 200, the height of two cells; the width is derived the same way.
        int calendarHeight = containerParams.height/params.cellVSpan *2;
        int calendarWidth = containerParams.width/params.cellHSpan *2;
        // The card is measured here so the weekday and date views have measured heights for the
        // row calculation below.
        calendarParent.measure(View.MeasureSpec.makeMeasureSpec(calendarWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(calendarHeight, View.MeasureSpec.EXACTLY));
        int oldH = scheduleItemHeight;
        // 88% of the card height minus the two header texts, split between two rows: 200 px with
        // 20 and 60 px headers gives (176 - 80) / 2 = 48.
        scheduleItemHeight = (int) ((calendarHeight * 0.88 - weekView.getMeasuredHeight() - dayView.getMeasuredHeight()) / 2);
        if (scheduleItemHeight != oldH && adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
        if (visibility == VISIBLE) {
            Calendar calendar = Calendar.getInstance();
            int date = calendar.get(Calendar.DATE);
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayView != null)
                dayView.setText("" + date);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so slot 0 is an unused
            // placeholder.
            String[] weekdays = new String[]{"", "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
            if (day < weekdays.length) weekView.setText(weekdays[day]);

            // The schedule is queried again on every return to visibility, so it picks up calendar
            // changes made while the widget was hidden.
            updateSchedule();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    private final class ScheduleViewHolder extends RecyclerView.ViewHolder {
        TextView title, duration;

        ImageView color;

        public ScheduleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.schedule_title);
            duration = (TextView) view.findViewById(R.id.schedule_duration);
            color = (ImageView) view.findViewById(R.id.schedule_color);
        }
    }

    /**
     * One row's data; the provider's integer color arrives in text form and is parsed here.
     */
    private final class ScheduleItem {
        String title;
        String duration;
        int color;

        ScheduleItem(String title, String duration, String color) {
            this.title = title;
            this.duration = duration;
            try {
                // A null or non-numeric value makes parseInt throw, and the row falls back to a
                // fixed color.
                this.color = Integer.parseInt(color);
            } catch (Exception e) {
                this.color = 0XFFFF2222;
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the outer scheduleItems and scheduleItemHeight fields directly instead of holding its
     * own copy.
     */
    private final class ScheduleAdapter extends RecyclerView.Adapter {
        @Override
        public final int getItemCount() {
            return scheduleItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ScheduleViewHolder holder = (ScheduleViewHolder) viewHolder;
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Each bind sets the height again, so rows pick up a new scheduleItemHeight after the
            // notify in onMeasure.
            if (scheduleItemHeight != 0)
                params.height = scheduleItemHeight;
            holder.itemView.setLayoutParams(params);
            ScheduleItem item = scheduleItems.get(i);
            holder.title.setText(item.title);
            holder.title.setTypeface(typeface);
            // GONE rather than INVISIBLE frees the space when an entry has no time range.
            if (TextUtils.isEmpty(item.duration)) holder.duration.setVisibility(GONE);
            else {
                holder.duration.setVisibility(VISIBLE);
                holder.duration.setText(item.duration);
            }
            // Tints the dot image with the entry's calendar color.
            holder.color.setColorFilter(item.color);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ScheduleViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.widget_ios_calendar_schedule_item, viewGroup, false));
        }
    }
}
