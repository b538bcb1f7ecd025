/*
 * Tests ShowBadgeListenerService by calling its callbacks directly with notifications built by
 * sbn. A recording NotificationsChangedListener, installed before each test, collects the packages
 * it is told about. deliver drains the worker looper and then the main looper, so results reach
 * the listener and the views before the assertions. The cases cover the badge drawn on a launcher
 * icon, the copy shown in the notification center, the package skip and mapping rules, the
 * broadcasts, the replay of active notifications on connect, and the media player state.
 */
package com.welrovan.os14.launcher.notificationbadge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.os14.launcher.BubbleTextView;
import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.LauncherModel;
import com.welrovan.os14.launcher.LauncherTest;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.notificationbadge.badge.PackageKey;
import com.welrovan.os14.notificationtoolbar.OverlayStateHolder;
import com.welrovan.os14.notificationtoolbar.OverlayTest;
import com.welrovan.os14.launcher.setting.data.SettingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowBadgeListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Package names in arrival order; a new instance for each test.
     */
    private final List<String> posted = new ArrayList<>();
    private final List<String> removed = new ArrayList<>();

    @Before
    public void setUp() {
        // The listener is static, so each test's setUp replaces the previous test's listener.
        ShowBadgeListenerService.setNotificationsChangedListener(new ShowBadgeListenerService.NotificationsChangedListener() {
            @Override
            public void onNotificationPosted(PackageKey key) {
                posted.add(key.mPackageName);
            }

            @Override
            public void onNotificationRemoved(PackageKey key) {
                removed.add(key.mPackageName);
            }
        });
    }

    /**
     * Builds a notification with id 1, no tag and channel "c". The flags are ORed in, category may
     * be null, and pkg is used for both package fields.
     */
    public static StatusBarNotification sbn(Context context, String pkg, int flags, String category) {
        Notification n = new Notification.Builder(context, "c").setContentTitle("Hello").setContentText("Text")
                .setSmallIcon(R.drawable.boost).setCategory(category).build();
        n.flags |= flags;
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    private ShowBadgeListenerService bind() {
        return Robolectric.buildService(ShowBadgeListenerService.class).create().bind().get();
    }

    /**
     * The worker looper is drained before the main looper, so work it passes to the main thread
     * runs within the same call.
     */
    private static void deliver() {
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour the home screen shows just inside the icon's top-right corner. */
    private static int topRightOfIcon(Launcher launcher, BubbleTextView icon) {
        View root = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // The icon is centred, so its right edge sits at (view width + icon width) / 2. For
        // example, a 100 px view with a 60 px icon gives 80, and 4 px in gives 76.
        return bitmap.getPixel(at[0] + (icon.getWidth() + icon.getIcon().getBounds().width()) / 2 - 4, at[1] + icon.getPaddingTop() + 12);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postedAndRemovedNotificationsBadgeTheLauncherIcon() {
        LauncherTest.installApp("com.example.mail", "Mail");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ArrayList<BubbleTextView> icons = new ArrayList<>();
        LauncherTest.findIcons(launcher.getSlidingMenu().getContent(), icons);
        ShowBadgeListenerService service = bind();

        service.onNotificationPosted(sbn(app, "com.example.mail", 0, null));
        deliver();
        // Expects the opaque red badge colour at that pixel after the post.
        assertEquals(0xFFFF3B30, topRightOfIcon(launcher, icons.get(0)));
        service.onNotificationRemoved(sbn(app, "com.example.mail", 0, null));
        deliver();
        assertNotEquals(0xFFFF3B30, topRightOfIcon(launcher, icons.get(0)));
    }

    @Test
    public void postedNotificationIsMirroredIntoTheNotificationCenter() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup();
        // The notification center list lives in the overlay window that the Launcher set up.
        RecyclerView list = OverlayStateHolder.overlayWindow.rootView.findViewById(R.id.view_notification_center_rcView);
        ShowBadgeListenerService service = bind();
        StatusBarNotification n = sbn(app, "com.example.mail", 0, null);
        // Registered as active, so the service can find it among its current notifications.
        shadowOf(service).addActiveNotification(n);

        service.onNotificationPosted(n);
        // Polls for up to 100 × 50 ms, five seconds, draining the main looper each time, because
        // the item arrives asynchronously.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void badgeRulesSkipAndMapPackages() {
        // The lists are ";"-separated with a trailing ";".
        SettingData.setShowBadgeApps(app, "com.a;com.whatsapp;com.android.contacts;com.msg;com.g;");
        SettingData.setNotificationAppsPkg(app, "pref_more_unread_gmail_count_string", "com.g;");
        SettingData.setNotificationDockDefaultMessageCom(app, "com.msg;com.msg.Main;");
        ShowBadgeListenerService service = bind();

        // None of these five reaches the listener. They are an ongoing one, plain ones from listed
        // apps, one from the package set for the unread-count setting, and one from an unlisted
        // package.
        service.onNotificationPosted(sbn(app, "com.a", Notification.FLAG_ONGOING_EVENT, null));
        service.onNotificationPosted(sbn(app, "com.a", 0, null));
        service.onNotificationPosted(sbn(app, "com.whatsapp", 0, null));
        service.onNotificationPosted(sbn(app, "com.g", 0, null));
        service.onNotificationPosted(sbn(app, "com.other", 0, null));
        deliver();
        assertTrue(posted.isEmpty());

        // Only the message-category one from com.whatsapp is reported under its own name.
        service.onNotificationPosted(sbn(app, "com.whatsapp", 0, Notification.CATEGORY_MESSAGE));
        // The telecom package is reported as com.android.contacts.
        service.onNotificationPosted(sbn(app, "com.android.server.telecom", 0, null));
        // The mms package is reported as com.msg, the first entry of the default message setting,
        // for both the post and the removal.
        service.onNotificationPosted(sbn(app, "com.android.mms.service", 0, null));
        service.onNotificationRemoved(sbn(app, "com.android.mms.service", 0, null));
        deliver();
        assertEquals(List.of("com.whatsapp", "com.android.contacts", "com.msg"), posted);
        assertEquals(List.of("com.msg"), removed);

        // An empty list stops all further reports, so the count stays at 3.
        SettingData.setShowBadgeApps(app, "");
        service.onNotificationPosted(sbn(app, "com.msg", 0, null));
        deliver();
        assertEquals(3, posted.size());
    }

    @Test
    public void cloneNotificationBroadcastsCarryPackageAndIcon() {
        // With this setting on, posts and removals are also broadcast.
        SettingData.setDesktopShowNotification(app, true);
        SettingData.setNotificationDockDefaultMessageCom(app, "com.msg;com.msg.Main;");
        ShowBadgeListenerService service = bind();

        service.onNotificationPosted(sbn(app, "com.android.mms.service", 0, null));
        service.onNotificationRemoved(sbn(app, "com.android.mms.service", 0, null));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // One broadcast for the post and one for the removal.
        assertEquals(2, sent.size());
        assertEquals("com.welrovan.os14.launcher.accessibility.CHANGE_NOTIFICATION", sent.get(0).getAction());
        for (Intent intent : sent) assertEquals("com.msg", intent.getStringExtra("extra_notification_package"));
        // The icon id is the notification's small icon resource.
        assertEquals(R.drawable.boost, sent.get(0).getIntExtra("extra_notification_icon_id", 0));
        // The removal broadcast carries the clean flag.
        assertTrue(sent.get(1).getBooleanExtra("extra_notification_icon_clean", false));
    }

    @Test
    public void connectReplaysActiveNotificationsAndFollowsTheMediaSession() {
        SettingData.setShowBadgeApps(app, "com.example.mail;");
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        // Registers the controller with the session manager, so the launcher side can find it.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        Robolectric.buildActivity(Launcher.class).setup();
        // Reinstalls the recording listener after the Launcher is built, so it is the one set when
        // the service runs.
        setUp();
        ShowBadgeListenerService service = bind();
        shadowOf(service).addActiveNotification(sbn(app, "com.example.mail", 0, null));

        // Connecting replays the active notification as a post for com.example.mail.
        service.onListenerConnected();
        deliver();
        assertEquals(List.of("com.example.mail"), posted);

        // Advances time a second so delayed work runs before the controller's callbacks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
        shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1).build());
        shadowOf(Looper.getMainLooper()).idle();
        OverlayTest.pull(OverlayStateHolder.instance.barView, 0.9f);
        View player = OverlayStateHolder.instance.toolbarView.getMpController();
        // The player stays hidden while playback is paused.
        assertEquals(View.GONE, player.getVisibility());
        shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf(Looper.getMainLooper()).idle();
        // Playing shows the player with the title from the metadata.
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Song", ((TextView) player.findViewById(R.id.music_title)).getText().toString());

        ShowBadgeListenerService.closeMpController();
        assertTrue(ShowBadgeListenerService.isGoneMpController);
        // Closing sets the static flag and leaves no callbacks registered on the controller.
        assertTrue(shadowOf(controller).getCallbacks().isEmpty());
    }
}
