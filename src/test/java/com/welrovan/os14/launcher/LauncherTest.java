/*
 * Checks that each launchable app gets one home icon and that tapping an icon starts its activity.
 * The test then checks that the sidebar search lists that app first. installApp and findIcons are
 * public static so other tests can reuse them.
 */
package com.welrovan.os14.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    public static ComponentName installApp(String pkg, String label) {
        // The activity class name is the package plus ".Main".
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /**
     * Collects icons depth-first, in child order, without looking inside an icon view.
     */
    public static void findIcons(View view, ArrayList<BubbleTextView> icons) {
        if (view instanceof BubbleTextView) {
            icons.add((BubbleTextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findIcons(((ViewGroup) view).getChildAt(i), icons);
            }
        }
    }

    @Test
    public void homeShowsEachLaunchableAppAndATapStartsIt() {
        ComponentName mail = installApp("com.example.mail", "Mail");
        installApp("com.example.maps", "Maps");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        ArrayList<BubbleTextView> icons = new ArrayList<>();
        findIcons(launcher.getSlidingMenu().getContent(), icons);
        // Exactly two icons, one for each installed app.
        assertEquals(2, icons.size());
        // Mail comes before Maps in the order the icons were found.
        assertEquals("Mail", icons.get(0).getText().toString());
        assertEquals("Maps", icons.get(1).getText().toString());

        icons.get(0).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(mail, started.getComponent());

        // The sidebar's search bar shows the tapped app as recent.
        launcher.getSidebar().findViewById(R.id.sidebar_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Position 0 is Mail, the app tapped above.
        assertEquals("Mail", ((ListView) search.findViewById(R.id.search_list)).getItemAtPosition(0).toString());
    }
}
