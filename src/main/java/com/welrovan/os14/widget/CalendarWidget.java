/*
 * Draws a month grid and up to three upcoming calendar events inside a launcher widget. Becoming
 * visible rebuilds the day labels and calls refreshSchedule, which reads event instances from the
 * calendar provider into the schedules list. onMeasure derives cell and row sizes from the
 * widget's cell span, and the two RecyclerView adapters read those lists and sizes when binding.
 * onInitViews must have set up the views before either path runs, and every tap target routes to
 * onClick, which either requests calendar permission or opens the calendar intent.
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
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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

public final class CalendarWidget extends BaseWidget implements View.OnClickListener {
    /**
     * Current day of the month, 0 until the window first becomes visible; the day adapter
     * highlights the cell whose label equals it.
     */
    private int today = 0;
    /**
     * Seven weekday initials followed by one entry per grid cell, with blanks for padding; rebuilt
     * each time the widget becomes visible.
     */
    private ArrayList<String> dayLabels = new ArrayList<>();
    /**
     * Upcoming event instances, capped at three by refreshSchedule.
     */
    private ArrayList<ScheduleItem> schedules = new ArrayList<>();
    /**
     * These pixel sizes are computed in onMeasure and copied into each item's layout params as it
     * is bound, so they are zero until the first measure.
     */
    int dayCellWidth = 0;
    int dayCellHeight = 0;
    int scheduleItemHeight = 0;
    private TextView dayText;
    private TextView weekText;
    private View calendarParent;
    private RecyclerView scheduleList;
    private RecyclerView dayList;
    private DayAdapter dayAdapter;
    private Typeface tf;
    private ScheduleAdapter scheduleAdapter;

    public CalendarWidget(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into the container and wires both lists to their adapters. The day grid
     * has seven columns, so each run of seven labels forms one week row that starts on Sunday.
     */
    @Override
    protected final void onInitViews() {
        super.onInitViews();
        // The container fills the widget.
        this.container.setLayoutWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.container.setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater.from(this.context).inflate(R.layout.widget_ios_calendar_layout4x2, this.container);

        this.calendarParent = findViewById(R.id.calendar_parent);
        this.weekText = ((TextView) findViewById(R.id.calendar_week));
        this.dayText = ((TextView) findViewById(R.id.calendar_day));
        // The bold asset font is loaded once here and reused for the date number and every
        // schedule title.
        this.tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/Aileron-Bold.ttf");
        if (this.dayText != null) {
            this.dayText.setTypeface(this.tf);
        }
        this.scheduleList = ((RecyclerView) findViewById(R.id.calendar_schedule));
        this.dayList = ((RecyclerView) findViewById(R.id.calendar_day_rv));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7);
        this.dayAdapter = new DayAdapter();
        this.dayList.setLayoutManager(gridLayoutManager);
        this.dayList.setAdapter(this.dayAdapter);
        // Taps on the calendar area go through onClick, the same as taps on day cells and schedule
        // rows.
        this.calendarParent.setOnClickListener(this);
        this.scheduleAdapter = new ScheduleAdapter();
        this.scheduleList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.scheduleList.setAdapter(this.scheduleAdapter);
    }

    @Override
    public final String getTitle() {
        return getResources().getString(R.string.os_calendar);
    }

    /**
     * Requeries events only when calendar read permission is held, or when the platform predates
     * runtime permissions; otherwise the existing list is kept. Either way the schedule adapter is
     * told to rebind. A query failure is printed and leaves whatever rows were read before it.
     */
    @Override
    public final void refreshSchedule() {
        super.refreshSchedule();
        // Below Marshmallow the permission is granted at install.
        if (!Utilities.ATLEAST_MARSHMALLOW || getContext().checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

            try {
                // The two bounds go both into the Instances URI path and into the selection
                // arguments, because that table takes its time range from the URI.
                long now = System.currentTimeMillis();
                // The window runs from now to seven days later.
                String[] selectionArgs = {String.valueOf(now), now + DateUtils.WEEK_IN_MILLIS + ""};
                // Only occurrences lying wholly inside the window are returned, repeating events
                // once each time they fall in it, sorted by start time. The column order fixes the
                // indices read below.
                Cursor cursor = getContext().getContentResolver().query(CalendarContract.Instances.CONTENT_URI.buildUpon().appendPath(selectionArgs[0]).appendPath(selectionArgs[1]).build(), new String[]{"title", "calendar_color", "begin", "end"}, "begin >= ? and end <= ? and deleted = 0", selectionArgs, "begin");
                // Cleared only after the query returns, so a thrown query keeps the previous
                // events, while a null cursor leaves the list empty.
                this.schedules.clear();
                if (cursor != null) {
                    // One formatter is created per refresh and reused for every row; its pattern
                    // is fixed to English 12-hour time.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

                    while (cursor.moveToNext()) {
                        String title = cursor.getString(0);
                        String color = cursor.getString(1);
                        long start = cursor.getLong(2);
                        long end = cursor.getLong(3);
                        String duration = null;
                        // all-day events show no time range
                        if ((start != end) && (end - start != DateUtils.DAY_IN_MILLIS)) {
                            // An event from 9:00 to 10:30 gives the text 9:00 AM - 10:30 AM.
                            duration = timeFormat.format(new Date(start)) + " - " + timeFormat.format(new Date(end));
                        }
                        this.schedules.add(new ScheduleItem(title, duration, color));
                        // Rows arrive sorted by begin time, so stopping at three keeps the three
                        // earliest occurrences in the window.
                        if (this.schedules.size() >= 3) {
                            break;
                        }
                    }
                    cursor.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (this.scheduleAdapter != null) {
            this.scheduleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On Marshmallow and later without permission, a tap only requests it and stores this widget
     * in the context's mPermissionReqBaseView, so nothing opens. With permission it starts the
     * calendar intent from AppUtil, and any exception from building or starting that intent is
     * dropped.
     */
    @Override
    public final void onClick(View view) {
        if ((Utilities.ATLEAST_MARSHMALLOW) && (this.context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)) {
            this.context.requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, 3002);
            this.context.mPermissionReqBaseView = this;
        } else {

            try {
                Intent calendarIntent = AppUtil.getCalenderIntent(this.context.getPackageManager());
                this.context.startActivity(calendarIntent);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Sizes the calendar area to a four-by-two block of the widget's cells and then splits it. Day
     * cells share 90% of half the width across seven columns, six day rows share 88% of the height
     * less the month label, and three schedule rows share that 88%. For a 400x200 container
     * spanning 4 by 2 cells with a 20-pixel label: cell width 200 * 0.9 / 7 = 25.7, stored as 25;
     * cell height (176 - 20) / 6 = 26; schedule row 176 / 3 = 58.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams containerParams = this.container.getLayoutParams();
        CellLayout.LayoutParams cellParams = (CellLayout.LayoutParams) getLayoutParams();
        // The division happens before the multiplication in integers, so a 401-pixel width over 4
        // cells still gives 100 * 4 = 400.
        int calendarHeight = containerParams.height / cellParams.cellVSpan * 2;
        int calendarWidth = containerParams.width / cellParams.cellHSpan * 4;
        // The calendar area has to be measured here, before the month label's measured height is
        // read below.
        this.calendarParent.measure(View.MeasureSpec.makeMeasureSpec(calendarWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(calendarHeight, View.MeasureSpec.EXACTLY));
        int oldCellHeight = this.dayCellHeight;
        double halfWidth = calendarWidth / 2;
        double cellWidth = halfWidth * 0.9D / 7.0D;
        this.dayCellWidth = ((int) cellWidth);
        double contentHeight = calendarHeight * 0.88D;
        double weekTextHeight = this.weekText.getMeasuredHeight();
        double cellHeight = (contentHeight - weekTextHeight) / 6.0D;
        this.dayCellHeight = ((int) cellHeight);
        int oldScheduleItemHeight = this.scheduleItemHeight;
        double itemHeight = calendarHeight * 0.88D / 3.0D;
        this.scheduleItemHeight = ((int) itemHeight);
        // An adapter rebinds only when a size it applies has changed, so repeated measure passes
        // with equal results cause no rebinding.
        if (oldCellHeight != this.dayCellHeight) {
            if (this.dayAdapter != null) {
                this.dayAdapter.notifyDataSetChanged();
            }
        }
        if (this.scheduleItemHeight != oldScheduleItemHeight) {
            if (this.scheduleAdapter != null) {
                this.scheduleAdapter.notifyDataSetChanged();
            }
        }
    }

      /**
       * On becoming visible, recomputes today, the month name and the whole grid and then
       * refreshes events, so each showing picks up the current date.
       */
      @Override
      protected final void onWindowVisibilityChanged(int visibility) { if (visibility == VISIBLE) {
              Calendar calendar = Calendar.getInstance();
              // MONTH is zero-based, and DAY_OF_WEEK has Sunday = 1.
              this.today = calendar.get(Calendar.DAY_OF_MONTH);
              int month = calendar.get(Calendar.MONTH) + 1;
              int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
              if (this.dayText != null) {
                  this.dayText.setText(this.today + "");
              }

              String[] months = new String[]{"JANUARY", "FEBRUARY", "MARCH", "APRIL","MAY","JUNE", "JULY","AUGUST","SEPTEMBER","OCTOBER","NOVEMBER","DECEMBER"};
              if (month <= 12) {
                  this.weekText.setText(months[month-1]);
              }

              // The first seven labels are the weekday header, starting on Sunday, to match the
              // grid's seven columns.
              this.dayLabels.clear();
              this.dayLabels.add("S");
              this.dayLabels.add("M");
              this.dayLabels.add("T");
              this.dayLabels.add("W");
              this.dayLabels.add("T");
              this.dayLabels.add("F");
              this.dayLabels.add("S");
              // number of empty cells before the first day of the month
              int offset = (weekDay - this.today % 7 + 7) % 7;
              // For the 15th on a Wednesday (weekDay 4) the offset is (4 - 15 % 7 + 7) % 7 = 3,
              // which puts the 1st in the Wednesday column.
              int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
              // With offset 3 and 31 days, 34 cells are needed: 4 full weeks plus a remainder of 6
              // make 5 rows, so cellCount is 7 + 35 = 42.
              int fullWeeks = (daysInMonth + offset) / 7;
              int remainder = (daysInMonth + offset) % 7;
              int cellCount = 7 + (fullWeeks + (remainder > 0 ? 1 : 0)) * 7;

              // Counting starts after the header row. Cells from 7 up to offset + 7 stay blank,
              // days 1 to daysInMonth follow, and any cells left in the last row are blank; in the
              // example, cells 7 to 9 are blank, 10 to 40 hold 1 to 31, and 41 is blank.
              int cell = 7;
              int dayOfMonth = 1;
              while (cell < cellCount) {
                  if ((cell < offset + 7) || (dayOfMonth > daysInMonth)) {
                      this.dayLabels.add("");
                  } else {
                      this.dayLabels.add(String.valueOf(dayOfMonth));
                      dayOfMonth++;
                  }
                  cell++;
              }
              this.dayAdapter.notifyDataSetChanged();

              refreshSchedule();

          }
          super.onWindowVisibilityChanged(visibility);
      }


    /**
     * The day item layout's root view is itself the TextView.
     */
    private final class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dayView;

        public DayViewHolder(View view) {
            super(view);
            this.dayView = ((TextView) view);
        }
    }

    /**
     * Binds one label per grid cell and sizes each cell to the measured width and height. Labels
     * in the Sunday and Saturday columns use the regular weight and all others are bold, and the
     * cell whose text equals today gets the highlight drawable.
     */
    private final class DayAdapter extends RecyclerView.Adapter {
        private DayAdapter() {
        }

        @Override
        public final int getItemCount() {
            return CalendarWidget.this.dayLabels.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            DayViewHolder dayViewHolder = (CalendarWidget.DayViewHolder) viewHolder;
            ViewGroup.LayoutParams layoutParams = dayViewHolder.dayView.getLayoutParams();
            layoutParams.width = CalendarWidget.this.dayCellWidth;
            layoutParams.height = CalendarWidget.this.dayCellHeight;
            // Every day cell, including the header letters, sends its taps to the widget's
            // onClick.
            dayViewHolder.itemView.setOnClickListener(CalendarWidget.this);
            dayViewHolder.dayView.setLayoutParams(layoutParams);
            dayViewHolder.dayView.setText(CalendarWidget.this.dayLabels.get(position));
            if ((position % 7 == 0) || (position % 7 == 6)) {
                dayViewHolder.dayView.setTypeface(Typeface.DEFAULT);
            } else
                dayViewHolder.dayView.setTypeface(Typeface.DEFAULT_BOLD);

            // Header letters and blanks never equal a number, so only the one dated cell can
            // match; before the first visible pass today is 0 and no cell matches.
            if (TextUtils.equals(CalendarWidget.this.today + "", CalendarWidget.this.dayLabels.get(position))) {
                dayViewHolder.dayView.setTextColor(Color.WHITE);
                dayViewHolder.dayView.setBackgroundDrawable(CalendarWidget.this.getResources().getDrawable(R.drawable.os_calendar_day_selector));
            } else {
                dayViewHolder.dayView.setBackgroundDrawable(null);
                dayViewHolder.dayView.setTextColor(Color.BLACK);
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CalendarWidget.this.getContext()).inflate(R.layout.widget_ios_calendar_day_item, parent, false);
            return new DayViewHolder(view);
        }
    }

    /**
     * One event row: its title, an optional time range, and its calendar color as an int.
     */
    private final class ScheduleItem {
        String duration;
        int color;
        String title;

        ScheduleItem(String title, String duration, String color) {
            this.title = title;
            this.duration = duration;
            // The color column is read as text; if it is null or not a number, parsing throws and
            // the fixed fallback color below is used instead.
            try {
                this.color = Integer.parseInt(color);
            } catch (Exception exception) {
                exception.printStackTrace();
                this.color = 0xFFFF2222;
            }

        }
    }

    private final class ScheduleViewHolder extends RecyclerView.ViewHolder {
        ImageView colorView;
        TextView durationView;
        TextView titleView;

        public ScheduleViewHolder(View view) {
            super(view);
            this.titleView = ((TextView) view.findViewById(R.id.schedule_title));
            this.durationView = ((TextView) view.findViewById(R.id.schedule_duration));
            this.colorView = ((ImageView) view.findViewById(R.id.schedule_color));

        }
    }

    /**
     * Sets each event row to the height from onMeasure, hides the time line for events without a
     * range, and tints the color image with the event's calendar color.
     */
    private final class ScheduleAdapter extends RecyclerView.Adapter {
        private ScheduleAdapter() {
        }

        @Override
        public final int getItemCount() {
            return CalendarWidget.this.schedules.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ScheduleViewHolder scheduleViewHolder = (CalendarWidget.ScheduleViewHolder) viewHolder;
            ViewGroup.LayoutParams layoutParams = scheduleViewHolder.itemView.getLayoutParams();
            layoutParams.height = CalendarWidget.this.scheduleItemHeight;
            scheduleViewHolder.itemView.setLayoutParams(layoutParams);
            scheduleViewHolder.itemView.setOnClickListener(CalendarWidget.this);
            CalendarWidget.ScheduleItem scheduleItem = CalendarWidget.this.schedules.get(position);
            scheduleViewHolder.titleView.setText(scheduleItem.title);
            scheduleViewHolder.titleView.setTypeface(CalendarWidget.this.tf);
            // Duration is null for zero-length and all-day events, and GONE removes the time line
            // from the row's layout.
            if (TextUtils.isEmpty(scheduleItem.duration)) {
                scheduleViewHolder.durationView.setVisibility(View.GONE);
            } else {
                scheduleViewHolder.durationView.setVisibility(View.VISIBLE);
                scheduleViewHolder.durationView.setText(scheduleItem.duration);
            }

            scheduleViewHolder.colorView.setColorFilter(scheduleItem.color);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CalendarWidget.this.getContext()).inflate(R.layout.widget_ios_calendar_schedule_item, parent, false);
            return new CalendarWidget.ScheduleViewHolder(view);
        }
    }
}
