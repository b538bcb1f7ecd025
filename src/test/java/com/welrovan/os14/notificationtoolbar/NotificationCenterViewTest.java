/*
 * Tests the pull-down notification center under Robolectric. Each test posts fake notifications
 * into the shadow of the badge listener service, then starts the Launcher, which builds the
 * overlay and publishes its views through OverlayStateHolder. The test waits for the center's
 * adapter to reach the expected row count and then pulls the center down. It drives touches and
 * clicks, and checks views, started intents and the active notifications left in the service. The
 * main looper is paused, so the helpers idle it to let animations and posted work run; static
 * overlay state is reset before each test.
 */
package com.welrovan.os14.notificationtoolbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.hardware.camera2.CameraManager;
import android.media.session.MediaSession;
import android.os.*;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.*;
import android.view.*;
import android.widget.*;

import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.blur.BlurDrawable;
import com.welrovan.os14.launcher.notificationbadge.ShowBadgeListenerService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterViewTest {
    /**
     * One application instance serves as the context for notifications, intents, shadows and
     * resources.
     */
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<Launcher> launcher;
    ShowBadgeListenerService service;
    NotificationCenterView center;
    static final String MAIL = "com.example.mail", CHAT = "com.example.chat";

    @Before
    public void setUp() {
        // These statics outlive a test, so they are nulled to make the Launcher build a fresh
        // overlay instead of reusing views from an earlier test.
        OverlayStateHolder.instance = null;
        OverlayStateHolder.enableReceiver = null;
        OverlayService.instance = null;
        // Without the overlay permission the overlay is hosted inside the Launcher's own window,
        // which is what open() relies on.
        ShadowSettings.setCanDrawOverlays(false);
        // The service must exist before any post(), because post() adds notifications to this
        // service's shadow.
        service = Robolectric.setupService(ShowBadgeListenerService.class);
    }

    @After
    public void tearDown() {
        // The activity is moved back through pause and stop before destroy, in lifecycle order.
        if (launcher != null) launcher.pause().stop().destroy();
        // Clears the static service reference so the next test does not see this test's service.
        ShowBadgeListenerService.myService = null;
    }

    /**
     * The post time is set minutesAgo before now; for example, 30 gives 30 × 60000 = 1,800,000 ms
     * earlier. The content intent's action is "open." plus the id, and the id is also the request
     * code, so each card fires a distinguishable intent. The package is used for both package
     * fields. The record is returned so callers can read its post time or extras.
     */
    StatusBarNotification post(String pkg, int id, String title, long minutesAgo) {
        Notification n = new Notification.Builder(app, "c").setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("open." + id), PendingIntent.FLAG_IMMUTABLE)).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis() - minutesAgo * 60000);
        shadowOf(service).addActiveNotification(sbn);
        return sbn;
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Polls, idling the main looper, for at most 3 s, as background threads really run. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 300 rounds of 10 ms, about 3 s. Each round sleeps in real time, so
        // background threads progress, and then idles the main looper, so their posted callbacks
        // run. The final assert fails the test if the condition never became true.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    void pull() {
        ((OverlayBarView) OverlayStateHolder.instance.barView).openNotificationPanel();
        // One second of looper time lets the open animation finish before the test checks
        // anything.
        idle(1000);
    }

    /** Starts the Launcher, which hosts the overlay in its window, and pulls the center down. */
    void open(int items) throws InterruptedException {
        // setup() runs the create, start and resume steps; the center is read only after that,
        // from the holder the Launcher filled.
        launcher = Robolectric.buildActivity(Launcher.class).setup();
        center = OverlayStateHolder.instance.centerView;
        // Waiting here ties every test to the exact row count. open(0) returns as soon as the list
        // is empty.
        await(() -> center.adapter.getItemCount() == items);
        pull();
    }

    View card(int position) {
        // A RecyclerView has views only for laid-out positions; without scrolling there,
        // findViewByPosition can return null for rows off screen.
        center.recyclerView.scrollToPosition(position);
        idle(100);
        return center.layoutManager.findViewByPosition(position);
    }

    /** The title of a card, or the count of a group. */
    String title(int position) {
        View title = card(position).findViewById(R.id.notification_center_tvTitle);
        // Group rows have no title view, so the count view is read instead. For example, a group
        // of two mail notifications yields "2 notifications".
        return ((TextView) (title != null ? title : card(position).findViewById(R.id.notification_center_tvCount))).getText().toString();
    }

    void touch(View view, int action, float y) {
        // x is fixed at 10; the down time 0 and meta state 0 are enough for these views, and only
        // the action and y vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /** Robolectric runs a whole animation in one idleFor; an early release is one without idling. */
    void press(View button, boolean hold) {
        touch(button, MotionEvent.ACTION_DOWN, 10);
        // Holding for 300 ms of looper time lets the long-press run out before the release.
        // Without the hold, the button sees only a short tap, which the torch and camera tests
        // expect to do nothing.
        if (hold) idle(300);
        touch(button, MotionEvent.ACTION_UP, 10);
        // The trailing idle runs whatever the release triggers, such as a started activity or the
        // closing animation.
        idle(200);
    }

    static int resId(ImageView view) {
        // Compares icons by the drawable resource they were created from, since the ImageView
        // exposes no resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    void addActivity(String action) throws Exception {
        // The class name comes from the action's length, so actions of different lengths get
        // separate fake activities.
        ComponentName component = new ComponentName("com.example.system", "com.example.system.A" + action.length());
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity resolve only against filters with
        // CATEGORY_DEFAULT, so without it the activity would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void openShowsOperatorBannerHidesBarAndBackDragOrCloseHideIt() throws Exception {
        // Set before opening so the banner reads this operator name when the center is built.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        open(0);
        assertTrue(center.opened);
        assertEquals(3846, center.getSystemUiVisibility()); // full screen, immersive
        assertEquals(View.GONE, OverlayStateHolder.instance.barView.getVisibility());
        assertEquals(View.VISIBLE, center.permissionLayout.getVisibility());
        assertEquals("Carrier", center.networkText.getText().toString());
        // First way to close: the Back key.
        launcher.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertEquals(View.INVISIBLE, center.getVisibility());
        assertEquals(View.VISIBLE, OverlayStateHolder.instance.barView.getVisibility());
        assertFalse(center.opened);
        pull();
        // Second way to close: an upward drag on the bottom handle. Moving from y 800 to 650
        // shifts the center by 650 − 800 = −150, following the finger exactly, and releasing there
        // closes it.
        touch(center.bottomView, MotionEvent.ACTION_DOWN, 800);
        touch(center.bottomView, MotionEvent.ACTION_MOVE, 650);
        assertEquals(-150f, center.getTranslationY(), 0f);
        touch(center.bottomView, MotionEvent.ACTION_UP, 650);
        idle(1000);
        assertEquals(View.INVISIBLE, center.getVisibility());
        pull();
        // Third way to close: the banner's close button.
        center.permissionCloseView.performClick();
        idle(1000);
        assertEquals(View.INVISIBLE, center.getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheCenterDoesNotOpen() {
        launcher = Robolectric.buildActivity(Launcher.class).setup();
        // In landscape the open request returns false and the center stays invisible.
        assertFalse(((OverlayBarView) OverlayStateHolder.instance.barView).openNotificationPanel());
        assertEquals(View.INVISIBLE, OverlayStateHolder.instance.centerView.getVisibility());
    }

    @Test
    public void listShowsRecentCardsThenOldOnesGrouped() throws Exception {
        // At one minute Lunch stays a single card. Invoice at 20 minutes and Report at 16 are old
        // enough to join one mail group, and Hi at 40 forms a chat group.
        post(MAIL, 1, "Lunch", 1);
        post(MAIL, 2, "Invoice", 20);
        StatusBarNotification newest = post(MAIL, 3, "Report", 16);
        post(CHAT, 4, "Hi", 40);
        // The untitled entry, the app's own welcome entry and the media-session entry add no rows,
        // since the test expects exactly three.
        post(CHAT, 5, null, 1);
        post(CHAT, 6, "Welcome to " + app.getString(R.string.app_name), 1);
        post("com.example.music", 8, "Song", 1).getNotification().extras.putParcelable(Notification.EXTRA_MEDIA_SESSION, new MediaSession(app, "m").getSessionToken());
        open(3);
        assertEquals("Lunch", title(0));
        assertTrue(card(0).getBackground() instanceof BlurDrawable);
        assertEquals("2 notifications", title(1));
        assertEquals("1 notification", title(2));
        // A group's latest time is its newest member's, Report at 16 minutes, not the first-posted
        // Invoice.
        assertEquals(newest.getPostTime(), center.oldGroups.get(0).getLatestPostTime());
        // Tapping the mail group expands it in place: the two members add rows, taking the count
        // from 3 to 5, with Report at position 3.
        card(1).performClick();
        idle(100);
        assertEquals(5, center.adapter.getItemCount());
        assertEquals("Report", title(3));
    }

    @Test
    public void openInsertsNewAndRefreshesReplaced() throws Exception {
        post(MAIL, 1, "Lunch", 1);
        open(1);
        // Notifications that arrive while the center is open reach it through the toolbar view.
        // The new chat entry becomes the top row.
        OverlayStateHolder.instance.toolbarView.addNotification(post(CHAT, 2, "Hi", 0));
        await(() -> center.adapter.getItemCount() == 2);
        assertEquals("Hi", title(0));
        // Reposting mail id 1 updates that card rather than adding one; the count stays 2 and the
        // chat card now sits below it.
        OverlayStateHolder.instance.toolbarView.addNotification(post(MAIL, 1, "Lunch at one", 0));
        await(() -> title(0).equals("Lunch at one"));
        assertEquals(2, center.adapter.getItemCount());
        assertEquals("Hi", title(1));
    }

    @Test
    public void tapSendsIntentClosesAndCancels() throws Exception {
        post(MAIL, 7, "Lunch", 1);
        open(1);
        card(0).performClick();
        idle(1000);
        // A tap fires the card's content intent, closes the center and cancels the notification,
        // leaving no active notifications in the service.
        assertEquals("open.7", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(View.INVISIBLE, center.getVisibility());
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void swipeRemovesAndCancels() throws Exception {
        post(MAIL, 1, "Lunch", 1);
        post(MAIL, 2, "Invoice", 2);
        open(2);
        View card = card(0);
        long down = SystemClock.uptimeMillis();
        // Eleven events 20 ms apart move x from 20 to 20 + 10 × 60 = 620 at a height inside the
        // first card. Idling after each event lets the RecyclerView process the gesture as it
        // goes.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            center.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, 20 + i * 60, card.getY() + 20, 0));
            idle(20);
        }
        idle(1000);
        // The swiped Lunch card is removed from the list and cancelled in the service, leaving
        // Invoice on its own.
        assertEquals(1, center.adapter.getItemCount());
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals("Invoice", title(0));
    }

    @Test
    public void torchHeldTogglesReleasedEarlyDoesNothing() throws Exception {
        CameraManager camera = app.getSystemService(CameraManager.class);
        // A camera with id "0" must exist for the torch to be switched, and it starts with the
        // torch off.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        camera.setTorchMode("0", false);
        open(0);
        // A short tap leaves the torch off; only a held press toggles it.
        press(center.flashlightButton, false);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        press(center.flashlightButton, true);
        // The toggle completes off the main thread, so the test polls for it; the icon then
        // follows the new torch state.
        await(() -> shadowOf(camera).getTorchMode("0"));
        assertEquals(R.drawable.lockscreen_ic_flashlight_on, resId(center.flashlightButton));
        press(center.flashlightButton, true);
        await(() -> !shadowOf(camera).getTorchMode("0"));
        assertEquals(R.drawable.lockscreen_ic_flashlight_off, resId(center.flashlightButton));
    }

    @Test
    public void cameraHeldAsksPermissionToastsOrOpensCamera() throws Exception {
        open(0);
        press(center.cameraButton, true);
        // Without the camera permission a held press sends a broadcast asking for it. Its action
        // is joined with the target package so one assert checks both.
        Intent asked = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.welrovan.os14.launcher.request_camera_permisson/" + app.getPackageName(), asked.getAction() + "/" + asked.getPackage());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        pull();
        press(center.cameraButton, true);
        // With the permission but no activity for the still-image action, the press shows a toast
        // instead.
        assertEquals(app.getString(R.string.lock_screen_do_not_support_camera), ShadowToast.getTextOfLatestToast());
        addActivity("android.media.action.STILL_IMAGE_CAMERA");
        // Once a camera activity exists, a short tap still starts nothing. A held press starts it
        // and closes the center.
        press(center.cameraButton, false);
        assertNull(shadowOf(app).getNextStartedActivity());
        press(center.cameraButton, true);
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(app).getNextStartedActivity().getAction());
        idle(1000);
        assertEquals(View.INVISIBLE, center.getVisibility());
    }

    @Test
    public void bannerTapOpensListenerSettings() throws Exception {
        addActivity(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        open(0);
        // Tapping the banner opens the notification listener settings and closes the center.
        center.permissionLayout.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        idle(1000);
        assertEquals(View.INVISIBLE, center.getVisibility());
    }

    @Test
    @Config(qualifiers = "night")
    public void systemNightModeDarkIconsAndSignalBandsAlsoAfterAReattach() throws Exception {
        // With the permission, the Launcher asks for OverlayService. Building the service from
        // that intent gives the center that lives in the system window.
        ShadowSettings.setCanDrawOverlays(true);
        launcher = Robolectric.buildActivity(Launcher.class).setup();
        center = Robolectric.buildService(OverlayService.class, shadowOf(app).getNextStartedService()).create().get().centerView;
        // Under the night qualifier the initial signal icon is the dark four-bar one.
        assertEquals(R.drawable.ic_signal_cellular_4_dark, resId(center.signalIcon));
        center.reattachToWindow();
        idle(10);
        int max = Integer.MAX_VALUE;
        // Integer.MAX_VALUE marks a signal field as unavailable, so level 0 means no usable
        // reading. The other entries step the LTE RSRP up in 10 dBm bands: for example, −100
        // should show ic_signal_cellular_2_white.
        int[] rsrp = {max, -110, -100, -90, -80};
        for (int level = 0; level < 5; level++) {
            // Only the LTE entry carries values: RSSI, CQI and timing advance are unavailable, and
            // RSRQ and RSSNR are fixed, so RSRP alone sets the level. The manager comes from the
            // Launcher's context, whose listener the reattached center is expected to follow.
            shadowOf(launcher.get().getSystemService(TelephonyManager.class)).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                    new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(max, rsrp[level], -10, 0, max, max), new CellSignalStrengthNr()));
            idle(10);
            assertEquals(app.getResources().getIdentifier("ic_signal_cellular_" + level + "_white", "drawable", app.getPackageName()), resId(center.signalIcon));
        }
    }

    @Test
    public void scrollShrinksHandleAndHidesButtons() throws Exception {
        for (int i = 0; i < 10; i++) post(MAIL, i, "Mail " + i, 1);
        open(10);
        float dp = app.getResources().getDisplayMetrics().density;
        // A 300 px scroll should shrink the bottom handle to 40 dp and hide the flashlight and
        // camera buttons. The values are converted to pixels with the test's display density and
        // rounded as the layout would be.
        center.recyclerView.smoothScrollBy(0, 300);
        idle(2000);
        assertEquals(Math.round(40 * dp), center.bottomView.getLayoutParams().height);
        assertEquals(View.GONE, center.flashlightButton.getVisibility());
        assertEquals(View.GONE, center.cameraButton.getVisibility());
        // Scrolling 5000 px hits the end of the ten-card list, where the handle is expected back
        // at 60 dp.
        center.recyclerView.smoothScrollBy(0, 5000);
        idle(2000);
        assertEquals(Math.round(60 * dp), center.bottomView.getLayoutParams().height);
    }
}
