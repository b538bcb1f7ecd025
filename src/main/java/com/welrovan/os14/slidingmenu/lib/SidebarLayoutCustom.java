package com.welrovan.os14.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.search.view.RippleView;
import com.welrovan.os14.launcher.CellLayout;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.setting.data.SettingData;
import com.welrovan.os14.launcher.views.ObservableNestedScrollView;
import com.welrovan.os14.widget.BaseWidget;
import com.welrovan.os14.widget.CalendarWidget;
import com.welrovan.os14.widget.CalendarWidget2;
import com.welrovan.os14.widget.ControlCenterWidget;
import com.welrovan.os14.widget.battery.BatteryWidget;

/** The sidebar: a search bar, the widgets in a 4-column grid and an Edit button. */
public class SidebarLayoutCustom extends FrameLayout implements CustomViewAbove.MenuStateListener {
    /** Column and row spans of {@link #widgets}, in the same order. */
    private static final int[][] SPANS = {{4, 1}, {2, 2}, {2, 2}, {4, 2}};
    /** Every widget the sidebar can show; SidebarEditActivity lists them. */
    public final BaseWidget[] widgets;
    final CellLayout cellLayout;
    private final SidebarUpdateTask updateTask = new SidebarUpdateTask(this);
    private final SidebarInsetsRunnable insetsRunnable;

    public SidebarLayoutCustom(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sidebar_layout, this);
        findViewById(R.id.sidebar_search).setOnClickListener(new SidebarSearchClickListener(this, context));
        ObservableNestedScrollView scrollView = findViewById(R.id.sidebar_scroll);
        scrollView.setScrollViewListener(new ScrollAlphaListener(this,
                getResources().getDimension(R.dimen.sidebar_header_fade), findViewById(R.id.sidebar_header)));
        RippleView edit = findViewById(R.id.sidebar_edit);
        edit.setOnRippleCompleteListener(new SidebarEditClickListener(this, context));
        cellLayout = new CellLayout(context, 4);
        ViewGroup list = findViewById(R.id.sidebar_list);
        list.addView(cellLayout, 1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        insetsRunnable = new SidebarInsetsRunnable(this, context,
                (LinearLayout.LayoutParams) findViewById(R.id.sidebar_bottom_space).getLayoutParams());
        widgets = new BaseWidget[] {new ControlCenterWidget(context), new BatteryWidget(context),
                new CalendarWidget2(context), new CalendarWidget(context)};
        updateSidebar();
    }

    /** Shows the widgets chosen in the editor (all when nothing was chosen), row by row. */
    public void updateSidebar() {
        String chosen = SettingData.getSidebarWidgets(getContext());
        cellLayout.removeAllViews();
        int x = 0, y = 0, rowSpan = 0;
        for (int i = 0; i < widgets.length; i++) {
            if (chosen != null && !(";" + chosen).contains(";" + widgets[i].getClass().getSimpleName() + ";")) {
                continue;
            }
            if (x + SPANS[i][0] > 4) {
                x = 0;
                y += rowSpan;
                rowSpan = 0;
            }
            cellLayout.addView(widgets[i], new CellLayout.LayoutParams(x, y, SPANS[i][0], SPANS[i][1]));
            x += SPANS[i][0];
            rowSpan = Math.max(rowSpan, SPANS[i][1]);
        }
    }

    /** Each time the sidebar opens, the widgets it shows read their events again. */
    @Override
    public void onMenuStateChanged(boolean open) {
        if (open) {
            for (int i = 0; i < cellLayout.getChildCount(); i++) {
                ((BaseWidget) cellLayout.getChildAt(i)).updateSchedule();
            }
        }
    }

    /** Sizes the bottom spacer, then updates the widgets (a return from the editor lands here). */
    public void onResume() {
        post(insetsRunnable);
        post(updateTask);
    }
}
