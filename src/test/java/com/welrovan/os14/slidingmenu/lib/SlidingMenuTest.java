/*
 * Robolectric tests of the launcher's SlidingMenu, driven by synthetic touch events and direct
 * page changes on its viewAbove. The drag helper sends a down, five moves and an optional up at a
 * fixed y, then runs the main looper. The tests check that a drag opens and closes the panel and
 * switches the content's layer type, that a drag soon after an open is refused, which listeners
 * fire on each page change, and that the open state outlives activity recreation.
 */
package com.welrovan.os14.slidingmenu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welrovan.os14.launcher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SlidingMenuTest {
    private ActivityController<Launcher> controller;
    private SlidingMenu menu;

    @Before
    public void setUp() {
        // Set before the activity is built, so the menu it creates can slide.
        SlidingMenu.slidingEnabled = true;
        controller = Robolectric.buildActivity(Launcher.class).setup();
        menu = controller.get().getSlidingMenu();
    }

    /** A horizontal drag from fromX to toX; with release, lifted and left to settle. */
    static void drag(View view, float fromX, float toX, boolean release) {
        // Every event shares down time t; moves are 16 ms apart, each a fifth of the way, so 40 to
        // 360 passes 104, 168, 232, 296 and 360.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 400, 0));
        }
        // Runs tasks already due without moving the clock, so a drag left unreleased stays
        // mid-gesture.
        shadowOf(Looper.getMainLooper()).idle();
        if (release) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 96, MotionEvent.ACTION_UP, toX, 400, 0));
            // A second of looper time lets the settle after the release finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void dragOnHomeOpensSidebarAndDragOnSidebarClosesIt() {
        int width = menu.getWidth();
        drag(menu, 40, width / 2f, false);
        // While the finger is still down mid-drag the content sits on a hardware layer.
        assertEquals(View.LAYER_TYPE_HARDWARE, menu.getContent().getLayerType());
        // The held drag from the helper is lifted here by hand, at the x where it stopped.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, width / 2f, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertTrue(menu.isMenuShowing());
        assertEquals(View.VISIBLE, menu.getMenu().getVisibility());
        // Open means viewAbove is scrolled left by the full menu width, hence the negative value.
        assertEquals(-menu.viewAbove.getMenuWidth(), menu.viewAbove.getScrollX());
        assertEquals(width - menu.viewAbove.behindOffset, menu.getMenu().getWidth());
        // After the settle the hardware layer is dropped again.
        assertEquals(View.LAYER_TYPE_NONE, menu.getContent().getLayerType());

        drag(menu, width - 100, 40, true);
        assertFalse(menu.isMenuShowing());
        assertEquals(0, menu.viewAbove.getScrollX());
        assertEquals(View.INVISIBLE, menu.getMenu().getVisibility());
    }

    @Test
    public void slidingIsOffFor200msAfterAnOpenStarts() {
        // Opened without the settle animation: its frames would move Robolectric's clock on.
        menu.viewAbove.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Only 150 ms after the open, this drag from near the right edge back to x 40 must leave
        // the panel open.
        drag(menu, menu.getWidth() - 100, 40, true);
        assertTrue("a drag 150 ms after the open is refused", menu.isMenuShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        // The first drag's release already ran the looper for a second, so this drag comes well
        // over 200 ms after the open and closes the panel.
        drag(menu, menu.getWidth() - 100, 40, true);
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void panelSelectionReachesListenersAndMenuState() {
        ArrayList<String> calls = new ArrayList<>();
        menu.openedListener = () -> calls.add("opened");
        menu.secondaryOpenedListener = () -> calls.add("secondary");
        menu.viewAbove.menuStateListener = open -> calls.add("menu " + open);

        // Page 0 is the menu, 1 the content and 2 the secondary menu; page 0 fires openedListener
        // before menuStateListener, and repeating page 2 adds nothing, so the listeners fire only
        // when the page changes.
        menu.viewAbove.setCurrentItem(0, false);
        menu.viewAbove.setCurrentItem(1, false);
        menu.viewAbove.setCurrentItem(2, false);
        menu.viewAbove.setCurrentItem(2, false);
        assertEquals("[opened, menu true, menu false, secondary, menu true]", calls.toString());
    }

    @Test
    public void openPanelSurvivesRecreation() {
        menu.showMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // recreate replaces the activity, so the menu is read again from the new Launcher and must
        // still be open at the full-width scroll.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        SlidingMenu restored = controller.get().getSlidingMenu();
        assertTrue(restored != menu && restored.isMenuShowing());
        assertEquals(-restored.viewAbove.getMenuWidth(), restored.viewAbove.getScrollX());
    }
}
