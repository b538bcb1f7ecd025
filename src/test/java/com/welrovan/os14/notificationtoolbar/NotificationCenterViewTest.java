package com.welrovan.os14.notificationtoolbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.notificationbadge.ShowBadgeListenerService;
import com.welrovan.os14.launcher.setting.data.SettingData;
import com.welrovan.os14.launcher.util.FlashlightManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterViewTest {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<Launcher> launcher;
    ShowBadgeListenerService service;
    NotificationCenterView center;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(false);
        service = Robolectric.setupService(ShowBadgeListenerService.class);
    }

    @After
    public void tearDown() {
        if (launcher != null) launcher.pause().stop().destroy();
        ShowBadgeListenerService.myService = null;
    }

    StatusBarNotification post(String pkg, int id, String title, long minutesAgo) {
        Notification n = new Notification.Builder(app, "c").setSmallIcon(R.drawable.boost).setContentTitle(title).setContentText(title == null ? null : "about " + title)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("open." + id), PendingIntent.FLAG_IMMUTABLE)).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis() - minutesAgo * 60000);
        shadowOf(service).addActiveNotification(sbn);
        return sbn;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Background threads really run: polls, idling the main looper, for at most 3 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the Launcher, which hosts the overlay in its window, and pulls the center down. */
    void open(int cards) throws InterruptedException {
        long t0 = System.nanoTime();
        launcher = Robolectric.buildActivity(Launcher.class).setup();
        System.err.println("TIMING setup " + (System.nanoTime() - t0) / 1000000);
        center = OverlayStateHolder.instance.centerView;
        await(() -> center.adapter.getItemCount() == cards);
        ((OverlayBarView) OverlayStateHolder.instance.barView).openNotificationPanel();
        System.err.println("TIMING open " + (System.nanoTime() - t0) / 1000000);
        idle(1000);
        System.err.println("TIMING idle " + (System.nanoTime() - t0) / 1000000);
    }

    String title(int position) {
        center.recyclerView.scrollToPosition(position);
        idle(100);
        View card = center.layoutManager.findViewByPosition(position);
        View title = card.findViewById(R.id.notification_center_tvTitle);
        return ((TextView) (title != null ? title : card.findViewById(R.id.notification_center_tvCount))).getText().toString();
    }

    void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void openShowsOperatorTorchStateAndBannerAndHidesTheBar() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        open(0);
        assertTrue(center.opened);
        assertEquals(0f, center.getTranslationY(), 0f);
        assertEquals(View.GONE, OverlayStateHolder.instance.barView.getVisibility());
        assertEquals(View.VISIBLE, center.permissionLayout.getVisibility());
        assertEquals("Carrier", center.networkText.getText().toString());
        await(() -> shadowOf(center.flashlightButton.getDrawable()).getCreatedFromResId() == R.drawable.lockscreen_ic_flashlight_off);
    }

    @Test
    public void backKeyHandleDragAndBannerCloseHideTheCenter() throws Exception {
        open(0);
        launcher.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertEquals(View.INVISIBLE, center.getVisibility());
        assertEquals(View.VISIBLE, OverlayStateHolder.instance.barView.getVisibility());

        ((OverlayBarView) OverlayStateHolder.instance.barView).openNotificationPanel();
        idle(1000);
        touch(center.bottomView, MotionEvent.ACTION_DOWN, 800);
        touch(center.bottomView, MotionEvent.ACTION_MOVE, 650);
        assertEquals(-150f, center.getTranslationY(), 0f);
        touch(center.bottomView, MotionEvent.ACTION_UP, 650);
        idle(1000);
        assertEquals(View.INVISIBLE, center.getVisibility());

        ((OverlayBarView) OverlayStateHolder.instance.barView).openNotificationPanel();
        idle(1000);
        center.permissionCloseView.performClick();
        idle(1000);
        assertEquals(View.INVISIBLE, center.getVisibility());
        assertFalse(center.opened);
    }

    @Test
    public void listShowsRecentCardsThenOlderOnesGroupedByPackage() throws Exception {
        post("com.example.mail", 1, "Lunch", 1);
        post("com.example.mail", 2, "Invoice", 20);
        StatusBarNotification newest = post("com.example.mail", 3, "Report", 16);
        post("com.example.chat", 4, "Hi", 40);
        post("com.example.chat", 5, null, 1);
        post("com.example.chat", 6, "Welcome to " + app.getString(R.string.app_name), 1);
        open(3);
        assertEquals("Lunch", title(0));
        assertEquals("2 notifications", title(1));
        assertEquals("1 notification", title(2));
        NotificationGroup mail = center.oldGroups.get(0);
        assertEquals(newest.getPostTime(), mail.getLatestPostTime());

        center.layoutManager.findViewByPosition(1).performClick();
        idle(100);
        assertEquals(5, center.adapter.getItemCount());
        assertEquals("Invoice", title(2));
        assertEquals("Report", title(3));
    }

    @Test
    public void aNewNotificationIsInsertedOnTopAndAReplacedOneRefreshesTheList() throws Exception {
        post("com.example.mail", 1, "Lunch", 1);
        open(1);
        OverlayStateHolder.instance.toolbarView.addNotification(post("com.example.chat", 2, "Hi", 0));
        await(() -> center.adapter.getItemCount() == 2);
        assertEquals("Hi", title(0));
        OverlayStateHolder.instance.toolbarView.addNotification(post("com.example.mail", 1, "Lunch at one", 0));
        await(() -> title(0).equals("Lunch at one"));
        assertEquals(2, center.adapter.getItemCount());
        assertEquals("Hi", title(1));
    }

    @Test
    public void tappingACardSendsItsIntentClosesTheCenterAndCancelsIt() throws Exception {
        StatusBarNotification sbn = post("com.example.mail", 7, "Lunch", 1);
        open(1);
        center.layoutManager.findViewByPosition(0).performClick();
        idle(1000);
        assertEquals("open.7", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(View.INVISIBLE, center.getVisibility());
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void swipingACardRemovesAndCancelsIt() throws Exception {
        post("com.example.mail", 1, "Lunch", 1);
        post("com.example.mail", 2, "Invoice", 2);
        open(2);
        View card = center.layoutManager.findViewByPosition(0);
        long down = SystemClock.uptimeMillis();
        float y = card.getY() + card.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            center.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, 20 + i * 60, y, 0));
            idle(20);
        }
        idle(1000);
        assertEquals(1, center.adapter.getItemCount());
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals("Invoice", title(0));
    }
}
