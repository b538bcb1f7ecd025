/*
 * Drives SearchActivity through its start method. The test seeds the model's app list and the
 * recent list, then checks which titles the list shows, the filtered result, and the activity a
 * tap launches.
 */
package com.example.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.widget.*;

import com.welrovan.os14.launcher.AppInfo;
import com.welrovan.os14.launcher.LauncherAppState;
import com.welrovan.os14.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Each title gets its own package, so component names differ between apps.
     */
    static AppInfo app(String title) {
        AppInfo app = new AppInfo();
        app.title = title;
        app.componentName = new ComponentName("pkg." + title, "pkg.Main");
        return app;
    }

    /**
     * Builds a plain activity to call start from, then builds SearchActivity from the Intent that
     * start produced, so its extras reach the activity.
     */
    static SearchActivity open(boolean showRecent) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(from, showRecent, false);
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static void assertShows(ListView list, String... titles) {
        List<String> shown = new ArrayList<>();
        // Compares each item's toString, in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(list.getAdapter().getItem(i).toString());
        assertEquals(List.of(titles), shown);
    }

    @Test
    public void showsRecentAppsThenTitlesHoldingTheTextAndLaunchesTheTappedOne() {
        AppInfo clock = app("Clock"), mail = app("Gmail"), maps = app("Maps");
        LauncherAppState.getInstance().getModel().mBgAllAppsList.data = new ArrayList<>(List.of(clock, mail, maps));
        SearchActivity.setRecentApps(new ArrayList<>(List.of(maps, clock)));

        SearchActivity search = open(true);
        ListView list = search.findViewById(R.id.search_list);
        // Recent apps appear in the order they were set, not the app list's order.
        assertShows(list, "Maps", "Clock");
        ((EditText) search.findViewById(R.id.search_query)).setText("MA");
        // "MA" matches Gmail and Maps regardless of case, in app-list order, and leaves out Clock.
        assertShows(list, "Gmail", "Maps");
        // Position 1 is Maps in the filtered list.
        shadowOf(list).performItemClick(1);
        Intent launch = shadowOf(search).getNextStartedActivity();
        assertEquals(maps.componentName, launch.getComponent());

        // No titles given, so the list opened without recent apps must be empty.
        assertShows(open(false).findViewById(R.id.search_list));
    }
}
