/*
 * Tests the overlay's wiring and its toolbar settings under Robolectric. Each test starts the
 * Launcher with or without the overlay permission. With it, the Launcher starts OverlayService and
 * the bar, toolbar and center attach to their own windows; without it, they are children of a root
 * inside the Launcher's drag layer. Toolbar slots come from a semicolon-separated setting string,
 * read on refresh and edited on NotificationToolbarMoreActivity, whose tabs map one to one onto
 * the slots. Static holder state is cleared before each test, and the service and Launcher are
 * destroyed after it.
 */
package com.welrovan.os14.notificationtoolbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.os14.launcher.AppInfo;
import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.setting.data.SettingData;
import com.welrovan.os14.launcher.util.FlashlightManager;
import com.welrovan.os14.widget.ControlCenterWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<Launcher> launcher;
    ServiceController<OverlayService> service;
    NotificationToolbarMoreActivity screen;

    ComponentName installApp(String pkg, String label) {
        // Registers a launchable activity named after the package with ".Main", labelled as given,
        // under MAIN/LAUNCHER so app lists and component lookups find it. The component is
        // returned for comparison with started intents.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Starts the Launcher; with the permission, also the service it asked for. */
    OverlayService startLauncher(boolean permitted) {
        // The permission must be set before the Launcher is built, since it is consulted while the
        // Launcher starts.
        ShadowSettings.setCanDrawOverlays(permitted);
        launcher = Robolectric.buildActivity(Launcher.class).setup();
        // Pops the service intent the Launcher requested; it is null when no service was asked
        // for.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(OverlayService.class, started).create();
        }
        // Idling runs the work posted while the views were created, so slots and labels are filled
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the static instance, which stays null when no service was created, as in the
        // no-permission and setting-off cases.
        return OverlayService.instance;
    }

    /** Other tests leave Launchers undestroyed, and with them the overlay's static state. */
    @Before
    public void setUp() {
        OverlayStateHolder.instance = null;
        OverlayStateHolder.enableReceiver = null;
        OverlayService.instance = null;
    }

    @After
    public void tearDown() {
        // The service is destroyed first, so its windows go away before the Launcher that started
        // it.
        if (service != null) service.destroy();
        if (launcher != null) launcher.destroy();
    }

    public static void pull(View bar, float fraction) {
        // The fraction chooses which side the pull starts on. On a 400 px wide bar, 0.9 gives x =
        // 360, which opens the control toolbar, and 0.1 gives x = 40, which opens the notification
        // center.
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 300, 0));
        // The drag runs from y 1 to y 300. Two seconds of looper time let the opening animation
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static View slot(NotificationToolbarView toolbar, int i) {
        // Slots are the children of the toolbar_slots container, in slot order.
        return ((ViewGroup) toolbar.findViewById(R.id.toolbar_slots)).getChildAt(i);
    }

    static String label(NotificationToolbarView toolbar, int i) {
        return ((TextView) slot(toolbar, i).findViewById(R.id.tab_text)).getText().toString();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeps in real time for up to 500 × 10 ms = 5 s without idling the main looper, then
        // fails if the condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void withPermissionTheServiceBarOpensTheCenterOnTheLeftAndTheControlCenterOnTheRight() {
        OverlayService overlay = startLauncher(true);
        // With the permission both flags are set: the overlay is active and uses system windows.
        assertTrue(OverlayStateHolder.overlayMode && OverlayStateHolder.useSystemWindow);
        assertTrue(overlay.barView.isAttachedToWindow() && overlay.toolbarView.isAttachedToWindow()
                && overlay.centerView.isAttachedToWindow());
        pull(overlay.barView, 0.9f);
        assertEquals(View.VISIBLE, overlay.toolbarView.getVisibility());
        // The toolbar is dismissed before the left-side pull, which the test then checks has
        // hidden it and opened the center.
        overlay.toolbarView.performClick();
        pull(overlay.barView, 0.1f);
        assertEquals(View.GONE, overlay.toolbarView.getVisibility());
        assertTrue(overlay.centerView.opened);
    }

    @Test
    public void withoutPermissionTheDragLayerHostsTheViewsAndAnOffSettingStartsNothing() {
        assertNull(startLauncher(false));
        assertFalse(OverlayStateHolder.overlayMode || OverlayStateHolder.useSystemWindow);
        OverlayStateHolder holder = OverlayStateHolder.instance;
        ViewGroup root = OverlayStateHolder.overlayWindow.rootView;
        // Without the permission the overlay root is added to the Launcher's drag layer, and the
        // bar and center live in that root.
        assertSame(launcher.get().getDragLayer(), root.getParent());
        assertSame(root, holder.barView.getParent());
        assertSame(root, holder.centerView.getParent());
        pull(holder.barView, 0.9f);
        assertEquals(View.VISIBLE, holder.toolbarView.getVisibility());
        // The first Launcher is destroyed before the second start, so the holder state it built
        // does not carry over.
        launcher.destroy();

        SettingData.setCommonEnableNotificationToolbar(app, false);
        // With the toolbar setting off, even a permitted Launcher starts no service and builds no
        // holder.
        assertNull(startLauncher(true));
        assertNull(OverlayStateHolder.instance);
    }

    @Test
    public void aDataSlotTapOpensTheMobileDataSettings() {
        NotificationToolbarView toolbar = startLauncher(true).toolbarView;
        slot(toolbar, 2).performClick();
        // The slot at index 2 of the default layout is the mobile data one.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void savedSlotsAreReadAgainOnRefreshAndUnknownOrMissingOnesStayEmpty() {
        NotificationToolbarView toolbar = startLauncher(true).toolbarView;
        assertEquals("All apps", label(toolbar, 0));
        // Entries are separated by semicolons. The first names a component that is not installed,
        // and only two of the five slots are given.
        SettingData.setNotificationToolbarMore(app, "no.such/.App;TAB_TORCH;");
        toolbar.refresh();
        // Unresolvable components and slots past the end of the string get empty labels, and
        // tapping them starts nothing.
        assertEquals("", label(toolbar, 0));
        assertEquals("Torch", label(toolbar, 1));
        assertEquals("", label(toolbar, 4));
        slot(toolbar, 0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchSlotsStartTheHomeOrTheChosenApp() {
        ComponentName mail = installApp("com.example.mail", "Mail");
        // The component uses the short form, where ".Main" is relative to the package, and
        // resolves to the app installed above.
        SettingData.setNotificationToolbarMore(app, "TAB_ALL_APPS;com.example.mail/.Main;");
        OverlayService overlay = startLauncher(true);
        NotificationToolbarView toolbar = overlay.toolbarView;
        assertEquals("Mail", label(toolbar, 1));
        slot(toolbar, 1).performClick();
        assertEquals(mail, shadowOf(app).getNextStartedActivity().getComponent());
        // The control center is opened so the toolbar is visible; the All apps slot then starts
        // the Launcher and hides the toolbar again.
        overlay.openControlCenter();
        slot(toolbar, 0).performClick();
        assertEquals(Launcher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void switchSlotsToggleWifiAndTorchAndBoostEndsBackgroundApps() throws Exception {
        installApp("com.example.mail", "Mail");
        NotificationToolbarView toolbar = startLauncher(true).toolbarView;
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wasOn = wifi.isWifiEnabled();
        slot(toolbar, 1).performClick();
        // In the default layout the slot at index 1 toggles Wi-Fi when the manager allows it.
        assertEquals(!wasOn, wifi.isWifiEnabled());
        shadowOf(wifi).setWifiModifiable(false);
        slot(toolbar, 1).performClick();
        // When Wi-Fi cannot be changed directly, the slot opens the system Wi-Fi panel instead.
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(app).getNextStartedActivity().getAction());

        slot(toolbar, 4).performClick();
        // The slot at index 4 ends background processes. With one installed app, the shadow
        // records its package and the toast reports a count of 1.
        assertEquals("com.example.mail", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals("Ended the background processes of 1 apps", ShadowToast.getTextOfLatestToast());

        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        CountDownLatch followed = new CountDownLatch(1);
        // The test waits for the first answer from FlashlightManager.isFlashlightOn, up to 5 s,
        // before it sets the torch off and taps the slot.
        FlashlightManager.isFlashlightOn(app, on -> followed.countDown());
        assertTrue(followed.await(5, TimeUnit.SECONDS));
        camera.setTorchMode("0", false);
        slot(toolbar, 3).performClick();
        // The torch toggles asynchronously, so each tap is followed by polling for the new state.
        waitFor(() -> shadowOf(camera).getTorchMode("0"));
        slot(toolbar, 3).performClick();
        waitFor(() -> !shadowOf(camera).getTorchMode("0"));
    }

    NotificationToolbarMoreActivity openScreen() {
        screen = Robolectric.buildActivity(NotificationToolbarMoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    String tab(int i) {
        // Tabs on the settings screen are the children of notification_tabs; each shows the
        // current choice for one slot.
        View tab = ((ViewGroup) screen.findViewById(R.id.notification_tabs)).getChildAt(i);
        return ((TextView) tab.findViewById(R.id.tab_text)).getText().toString();
    }

    /** Taps the tab of the list, then a row of its page. */
    void pick(int list, int row) {
        ((ViewGroup) screen.findViewById(R.id.notification_tabs)).getChildAt(list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping tab list moves the pager to the page with the same index.
        assertEquals(list, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        ListView rows = (ListView) screen.findViewById(NotificationTabsHelper.LIST_IDS[list]);
        // setSelection scrolls the row into view; ListView keeps children only for visible rows,
        // so the child index is the row minus the first visible position. For example, row 6 with
        // position 2 first visible is child 4.
        rows.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(row - rows.getFirstVisiblePosition()).performClick();
    }

    @Test
    public void aChoiceMadeOnTheSettingsScreenShowsInTheControlCenterTheWidgetOpens() {
        installApp("com.example.zeta", "Zeta");
        installApp("com.example.alpha", "Alpha");
        startLauncher(true);
        // A long click on a slot starts the settings screen, which is then built from that started
        // intent.
        slot(OverlayService.instance.toolbarView, 0).performLongClick();
        screen = Robolectric.buildActivity(NotificationToolbarMoreActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertNotNull(screen.getActionBar());
        assertEquals("All apps", tab(0));
        // In the first tab's list, installed apps are listed with Alpha at index 5, ahead of Zeta
        // at 6.
        assertEquals("Alpha", ((AppInfo) ((ListView) screen.findViewById(R.id.notification_tabs1)).getItemAtPosition(5)).title.toString());
        // Row 6 of tab 0 puts Zeta in the first slot, and row 3 of tab 2 puts the torch in the
        // third slot.
        pick(0, 6);
        pick(2, 3);
        assertEquals("Zeta", tab(0));
        screen.findViewById(R.id.done).performClick();
        assertTrue(screen.isFinishing());
        // Done saves all five slots as component or tab names, each followed by a semicolon, and
        // finishes the screen.
        assertEquals("com.example.zeta/.Main;TAB_WIFI;TAB_TORCH;TAB_TORCH;TAB_BOOST;", SettingData.getNotificationToolbarMore(app));

        // The control-center widget's switch opens the toolbar, which shows the saved choices
        // without an explicit refresh.
        new ControlCenterWidget(launcher.get()).findViewById(R.id.os_switch_control).performClick();
        NotificationToolbarView toolbar = OverlayService.instance.toolbarView;
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("Zeta", label(toolbar, 0));
        assertEquals("Torch", label(toolbar, 2));
    }

    @Test
    public void theScreenLeavesUnknownOrMissingTabsEmptyAndCancelSavesNothing() {
        SettingData.setNotificationToolbarMore(app, "no.such/.App;TAB_BOOST;");
        openScreen();
        assertEquals("", tab(0));
        // The screen keeps the saved string's layout: the unknown component and slots past its end
        // show empty tabs.
        assertEquals("Boost", tab(1));
        assertEquals("", tab(4));
        pick(1, 0);
        // Cancel finishes without writing, so the change picked for tab 1 is discarded.
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("no.such/.App;TAB_BOOST;", SettingData.getNotificationToolbarMore(app));
        openScreen().findViewById(R.id.done).performClick();
        // Saving unchanged keeps the unknown component and writes the three unset slots as empty
        // entries, giving five fields.
        assertEquals("no.such/.App;TAB_BOOST;;;;", SettingData.getNotificationToolbarMore(app));
    }

    @Test
    public void theEnableBoxSavesTheSettingAndStopsOrStartsTheOverlay() {
        startLauncher(false);
        // Unchecking the box stores the setting as off and tears the overlay down, so the holder
        // becomes null.
        openScreen().findViewById(R.id.enable_notification_toolbar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingData.getCommonEnableNotificationToolbar(app));
        assertNull(OverlayStateHolder.instance);
        screen.findViewById(R.id.enable_notification_toolbar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking it again rebuilds the overlay; without the permission it goes back into the
        // Launcher's drag layer.
        assertSame(launcher.get().getDragLayer(), OverlayStateHolder.overlayWindow.rootView.getParent());
    }
}
