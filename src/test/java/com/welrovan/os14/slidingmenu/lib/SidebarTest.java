/*
 * Robolectric tests of the launcher's sidebar: each test starts a Launcher with sliding turned on,
 * opens its sliding menu and runs the main looper a second ahead so the sidebar is showing before
 * any check. The tests then click the edit button, uncheck a widget in the editor screen or scroll
 * the sidebar, and read the started activities, the grid's children and cell positions, or the
 * header's alpha.
 */
package com.welrovan.os14.slidingmenu.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welrovan.os14.launcher.CellLayout;
import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.slidingmenu.custom.SidebarEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SidebarTest {
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    private SidebarLayoutCustom sidebar;

    @Before
    public void setUp() {
        // Set before the activity is built, so the menu the launcher creates can slide.
        SlidingMenu.slidingEnabled = true;
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        sidebar = launcher.getSidebar();
        launcher.getSlidingMenu().showMenu();
        // Advances the paused main looper's clock by a second so the delayed work posted by
        // showMenu has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Joins the simple class names of the grid's children in child order with single spaces, so a
     * test can compare the whole layout with one string.
     */
    private String shown() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < sidebar.cellLayout.getChildCount(); i++) {
            names.append(sidebar.cellLayout.getChildAt(i).getClass().getSimpleName()).append(' ');
        }
        return names.toString().trim();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void editOpensItsScreenWhenTheRippleEnds() {
        sidebar.findViewById(R.id.sidebar_edit).performClick();
        // peek does not consume the intent, so this shows nothing was started at the click itself;
        // the launch appears only after 500 ms of looper time.
        assertEquals(null, shadowOf(launcher).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(SidebarEditActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetUncheckedInEditorIsGoneFromSidebar() {
        assertEquals("ControlCenterWidget BatteryWidget CalendarWidget2 CalendarWidget", shown());
        SidebarEditActivity.start(launcher);
        // Consumes the intent that start placed on the launcher and builds the editor screen from
        // it.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        SidebarEditActivity editor = Robolectric.buildActivity(SidebarEditActivity.class, intent).setup().get();
        ViewGroup list = editor.findViewById(R.id.sidebar_edit_list);
        assertEquals(4, list.getChildCount());
        assertEquals(editor.getString(R.string.sidebar_widget_fallback), ((CheckBox) list.getChildAt(0)).getText().toString());
        assertEquals("Battery", ((CheckBox) list.getChildAt(1)).getText().toString());
        ((CheckBox) list.getChildAt(1)).setChecked(false);

        // Pausing and resuming the launcher is what makes it apply the editor's change; the looper
        // is then drained before the grid is read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ControlCenterWidget CalendarWidget2 CalendarWidget", shown());
        CellLayout.LayoutParams params = (CellLayout.LayoutParams) sidebar.cellLayout.getChildAt(1).getLayoutParams();
        // With Battery removed, CalendarWidget2 becomes child 1 and takes cell (0, 1).
        assertEquals("CalendarWidget2 moves to the left", 0, params.cellX);
        assertEquals(1, params.cellY);
    }

    @Test
    public void headerFadesInOverTheFirst48dpOfScroll() {
        View header = sidebar.findViewById(R.id.sidebar_header);
        ViewGroup scroll = sidebar.findViewById(R.id.sidebar_scroll);
        // A tall cell makes the content larger than the scroll view, so there is room to scroll to
        // 48 and 500 pixels.
        sidebar.cellLayout.setCellHeight(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, header.getAlpha(), 0.001f);
        scroll.scrollTo(0, 48);
        // At xhdpi 48dp is 96 pixels, so a 48-pixel scroll is halfway: 48 / 96 = 0.5; at 500
        // pixels the alpha stops at 1.
        assertEquals(0.5f, header.getAlpha(), 0.001f);
        scroll.scrollTo(0, 500);
        assertEquals(1f, header.getAlpha(), 0.001f);
    }
}
