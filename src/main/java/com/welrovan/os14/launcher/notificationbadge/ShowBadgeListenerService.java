/*
 * Listens for posted and removed status-bar notifications and maps the telecom and mms-service
 * packages to the user's chosen phone and message apps. Badge events for packages in the badge
 * setting go to the worker handler as message 1 (posted) or 2 (removed) with a PackageKey. The
 * worker handler passes them to the main-thread handler, which calls the single static
 * NotificationsChangedListener. Posted notifications that are not ongoing are also added to an
 * overlay toolbar, and with clone notification on, a CHANGE_NOTIFICATION broadcast goes out. On
 * Lollipop and later it follows the first active media session and shows the toolbar's music
 * controller from its playback state, keeping the controller, callback and isGoneMpController in
 * shared static fields.
 */
package com.welrovan.os14.launcher.notificationbadge;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.welrovan.os14.launcher.AppInfo;
import com.welrovan.os14.launcher.LauncherAppState;
import com.welrovan.os14.launcher.LauncherModel;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.Utilities;
import com.welrovan.os14.launcher.notificationbadge.badge.PackageKey;
import com.welrovan.os14.launcher.setting.data.SettingData;
import com.welrovan.os14.notificationtoolbar.OverlayService;
import com.welrovan.os14.notificationtoolbar.OverlayStateHolder;

import java.util.ArrayList;
import java.util.List;

import services.MusicNotificationListenerService;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ShowBadgeListenerService extends MusicNotificationListenerService {


    /**
     * Read once in onCreate, so a later change to the setting is not seen until the service is
     * created again.
     */
    private boolean mIsCloneNotificationEnabled;
    /**
     * Set in both onCreate and onListenerConnected and never cleared in this class.
     */
    public static ShowBadgeListenerService myService;
    /**
     * Set by a com.android.phone post with the boost icon. The next com.android.phone removal
     * consumes it and sends no clean broadcast for that removal.
     */
    private boolean isMissPhone = false;


    // Badge changes arrive here on the worker thread and are handed to the UI thread
    private Handler.Callback mWorkerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what 1 (posted) and 2 (removed) are handled, re-sent unchanged with their
            // PackageKey to the UI handler. Any other what returns false.
            switch (msg.what) {
                case 1:
                case 2:
                    mUiHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
                    return true;

            }
            return false;
        }
    };



    /**
     * Runs on the main looper and reads the listener when each message runs. If no listener is
     * set, the event is dropped but still reported as handled.
     */
    private Handler.Callback mUiCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (sNotificationsChangedListener != null) {
                        sNotificationsChangedListener.onNotificationPosted((PackageKey) msg.obj);
                    }
                    return true;
                case 2:
                    if (sNotificationsChangedListener != null) {
                        sNotificationsChangedListener.onNotificationRemoved((PackageKey) msg.obj);
                    }
                    return true;

            }
            return false;
        }

    };


    /**
     * Both handlers are built with the service object. The notification callbacks queue here, and
     * listeners are called only through mUiHandler.
     */
    private final Handler mWorkerHandler = new Handler(LauncherModel.getWorkerLooper(), mWorkerCallback);
    final Handler mUiHandler = new Handler(Looper.getMainLooper(), mUiCallback);



    /**
     * A single slot: setting a listener replaces any earlier one.
     */
    static NotificationsChangedListener sNotificationsChangedListener;

    /**
     * Both methods are called on the main thread with the package after the telecom and
     * mms-service mapping.
     */
    public interface NotificationsChangedListener {

        public void onNotificationPosted(PackageKey packageName);

        public void onNotificationRemoved(PackageKey packageName);
    }

    public static void setNotificationsChangedListener(NotificationsChangedListener listener) {
        sNotificationsChangedListener = listener;
    }

    /**
     * Clears the slot no matter which listener set it.
     */
    public static void removeNotificationsChangedListener() {
        sNotificationsChangedListener = null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        mIsCloneNotificationEnabled = SettingData.getDesktopShowNotification(this);
        myService = this;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sessions listener exists only if onListenerConnected reached the media-session step,
        // which needs Lollipop and later.
        if (mSessionsListener != null)
            ((MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE)).removeOnActiveSessionsChangedListener(mSessionsListener);
    }

    /**
     * Kept so that a reconnect or onDestroy can remove the very same listener object.
     */
    private MediaSessionManager.OnActiveSessionsChangedListener mSessionsListener;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        myService = this;
        // Below Lollipop only the notification replay and toolbar refresh below run.
        if(Utilities.ATLEAST_LOLLIPOP) {
        // The callback must exist before updateMpController registers it on a controller.
        initCallback();
        try {
            MediaSessionManager mediaSessionManager = (MediaSessionManager)getSystemService(Context.MEDIA_SESSION_SERVICE);
            // A reconnect replaces the listener that the last connect added.
            if (mSessionsListener != null)
                mediaSessionManager.removeOnActiveSessionsChangedListener(mSessionsListener);
            // The session manager takes this service's component, because it grants session access
            // to an enabled notification listener.
            mediaSessionManager.addOnActiveSessionsChangedListener(mSessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {

                    updateMpController(controllers);


                }
            },new ComponentName(getPackageName(),this.getClass().getName()));
            // The listener reports only later changes, so the current sessions are fetched once
            // here.
            List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(new ComponentName(getPackageName(),
                    this.getClass().getName()));
            updateMpController (mediaControllerList);

        } catch (Exception e) {
            // Failures are only printed, so the notification replay below still runs.
            e.printStackTrace();
        }
        }
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Replays notifications already showing at connect time through
                // onNotificationPosted, so badges and toolbar catch up. Failures are ignored.
                StatusBarNotification[] statusBarNotifications = getActiveNotifications();
                if (statusBarNotifications != null) {
                    for (int i = 0; i < statusBarNotifications.length; i++) {
                        onNotificationPosted(statusBarNotifications[i]);
                    }

                }
            }
        } catch (Exception ignored) {
        }


        // Runs after the replay, so the refresh sees the notifications just added.
        if (OverlayService.instance != null &&
                OverlayService.instance.toolbarView != null) {

            OverlayService.instance.toolbarView.refresh();
        }
    }

    /**
     * A match with the stored Gmail setting suppresses badge events for the package on both post
     * and removal. This is a plain substring test: "com.a" matches a stored "com.ab".
     */
    private boolean containsGmail(String pkg) {
        String gmails = SettingData.getNotificationAppsPkg(this, "pref_more_unread_gmail_count_string");
        return gmails != null && gmails.contains(pkg);
    }


    /**
     * Packages that have ever posted an ongoing notification. Entries are never removed, so later
     * normal posts from them also skip the toolbar and badges.
     */
    private ArrayList<String> mOnGoingPkg = new ArrayList<>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null)
            return;
        Notification notification = sbn.getNotification();
        if (notification == null)
            return;
        String pkg = sbn.getPackageName();
        String phoneBrand = Build.BRAND;
        // Read as (not ongoing AND package never ongoing) OR (Xiaomi brand AND com.android.mms).
        // For example, an app's ongoing post puts it in mOnGoingPkg, and its later plain posts
        // take the else branch.
        if ((notification.flags & Notification.FLAG_ONGOING_EVENT) == 0 && !mOnGoingPkg.contains(pkg) || (phoneBrand.equalsIgnoreCase("Xiaomi") && pkg.equals("com.android.mms"))) {
            // The service toolbar is used whenever OverlayService.instance exists. The holder's
            // toolbar is used only when that instance is null.
            if (OverlayService.instance != null) {
                OverlayService overlayService = OverlayService.instance;
                try {
                    if (overlayService.toolbarView != null) {
                        overlayService.toolbarView.addNotification(sbn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (OverlayStateHolder.instance != null && OverlayStateHolder.instance.toolbarView != null) {
                OverlayStateHolder.instance.toolbarView.addNotification(sbn);
            }
            // An empty value means no app shows badges. The toolbar step above has already run by
            // then.
            String showNotificationApps = SettingData.getShowBadgeApps(this);

            // The telecom notification is credited to the chosen phone app, or to
            // com.android.contacts if none matches.
            if (pkg.equals("com.android.server.telecom")) {

                pkg = getPhonePkg();
            }
            // mms-service notifications take the text before the first ';' of the stored message
            // component; for example, "a.sms;a.sms.Main;" gives "a.sms".
            if (pkg.equals("com.android.mms.service")) {

                String messageApp = SettingData.getNotificationDockDefaultMessageCom(this);
                String[] fields = messageApp.split(";");

                if (fields.length > 0) {
                    pkg = fields[0];
                }


            }

            // With cloning on, com.android.phone posts are sent only when their icon is
            // R.drawable.boost. Every other post from that package returns here, before any badge
            // check.
            if (mIsCloneNotificationEnabled) {
                if (pkg.equals("com.android.phone")) {
                    if (notification.icon != R.drawable.boost) {
                        return;
                    } else {
                        isMissPhone = true;
                    }
                }

                // Carries the mapped package and the small-icon resource id. The removal path
                // sends the same action with a clean flag instead.
                Intent bmIntent = new Intent("com.welrovan.os14.launcher.accessibility.CHANGE_NOTIFICATION");
                bmIntent.putExtra("extra_notification_package", pkg);
                bmIntent.putExtra("extra_notification_icon_id", notification.icon);
                getApplicationContext().sendBroadcast(bmIntent);

            }
            // Nothing is configured for badges, so no badge event is sent.
            if (showNotificationApps.equals(""))
                return;

            // On Lollipop and later, WhatsApp posts with no category produce no badge event.
            if (TextUtils.equals("com.whatsapp", pkg) && Utilities.ATLEAST_LOLLIPOP) {
                try {
                    if (notification.category == null)
                        return;
                } catch (Exception ignored) {
                }
            }

            // Entries are "pkg;", so only an exact package matches.
            if (!(";" + showNotificationApps).contains(";" + pkg + ";"))
                return;

            if (containsGmail(pkg))
                return;

            // Message 1 means posted. The worker callback relays it to the main-thread listener.
            mWorkerHandler.obtainMessage(1, new PackageKey(pkg)).sendToTarget();


        } else {
            // Records the package only once, even if it posts many ongoing notifications.
            if (!mOnGoingPkg.contains(pkg))
                mOnGoingPkg.add(pkg);
        }

    }

    /**
     * Returns the package of the installed app whose "package;class;" text equals the stored phone
     * component. For example, a stored "p;p.Dial;" matches an app with package p and class p.Dial,
     * giving "p".
     */
    @SuppressWarnings("unchecked")
    private String getPhonePkg() {
        String phoneCom = SettingData.getNotificationDockDefaultPhoneCom(this);

        // clone gives a shallow copy, so the clear at the end does not empty the model's list.
        ArrayList<AppInfo> list = (ArrayList<AppInfo>) LauncherAppState.getInstance().getModel().mBgAllAppsList.data.clone();

        // Falls back to the contacts app when no installed app matches the chosen phone component
        String pkg = "com.android.contacts";
        for (int i = 0; i < list.size(); i++) {
            AppInfo appInfo = list.get(i);
            ComponentName component = appInfo.componentName;
            if (component == null)
                continue;
            String appCom = (component.getPackageName() + ";" + component.getClassName() + ";");
            if (appCom.equals(phoneCom)) {
                pkg = component.getPackageName();
                break;
            }
        }

        list.clear();
        return pkg;
    }

    /**
     * Unlike posting, removal ignores the ongoing flag, mOnGoingPkg, the toolbar and the WhatsApp
     * check. It applies the same mapping and badge filters, then sends message 2.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        if (sbn == null)
            return;
        Notification notification = sbn.getNotification();
        if (notification == null)
            return;


        String pkg = sbn.getPackageName();
        if (pkg.equals("com.android.server.telecom"))
        {
            pkg = getPhonePkg();
        }
        if (pkg.equals("com.android.mms.service")) {

            String messageApp = SettingData.getNotificationDockDefaultMessageCom(this);
            String[] fields = messageApp.split(";");

            if (fields.length > 0) {
                pkg = fields[0];
            }

        }
        // Sent after the mms mapping, so it names the same package as the post's broadcast.
        if (mIsCloneNotificationEnabled) {
            // Consumes the mark from a boost-icon post: that one removal sends no clean broadcast
            // and no badge event.
            if (pkg.equals("com.android.phone") && isMissPhone) {
                isMissPhone = false;
                return;
            }
            Intent bmIntent = new Intent("com.welrovan.os14.launcher.accessibility.CHANGE_NOTIFICATION");
            bmIntent.putExtra("extra_notification_package", pkg);
            bmIntent.putExtra("extra_notification_icon_clean", true);
            getApplicationContext().sendBroadcast(bmIntent);
        }
        String showNotificationApps = SettingData.getShowBadgeApps(this);

        if (showNotificationApps.equals(""))
            return;

        // With the setting "com.a;com.b;", prefixing ';' gives ";com.a;com.b;", which contains
        // ";com.b;" but not ";com.;".
        if (!(";" + showNotificationApps).contains(";" + pkg + ";"))
            return;

        if (containsGmail(pkg))
            return;

        // Message 2 means removed, handled like message 1 but ending in onNotificationRemoved.
        mWorkerHandler.obtainMessage(2, new PackageKey(pkg)).sendToTarget();


    }

    /**
     * Clears the hidden flag, then posts a show onto the chosen toolbar view so it runs on that
     * view's thread. overlayMode picks the service or the holder toolbar. In overlay mode a
     * missing service toolbar does not fall back to the holder.
     */
    static void showMpController() {
        isGoneMpController = false;
        if (OverlayStateHolder.overlayMode) {
            if (OverlayService.instance != null && OverlayService.instance.toolbarView != null
                    && OverlayService.instance.toolbarView.getMpController() != null) {
                OverlayService.instance.toolbarView.post(new ServiceMpControllerShowRunnable());
                return;
            }
        } else if (OverlayStateHolder.instance != null && OverlayStateHolder.instance.toolbarView != null
                && OverlayStateHolder.instance.toolbarView.getMpController() != null) {
            OverlayStateHolder.instance.toolbarView.post(new HolderMpControllerShowRunnable());
        }
    }

    // Hides the floating music controller.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void closeMpController() {
        // Unregistering first means playback changes no longer show the controller until
        // registerCallbackAgain runs.
        if (mediaController != null) {
            mediaController.unregisterCallback(callback);

        }
        isGoneMpController = true;
        // overlayMode picks which toolbar is closed. In overlay mode the holder's toolbar is never
        // touched.
        if (OverlayStateHolder.overlayMode) {
            if (OverlayService.instance != null) {
                if (OverlayService.instance.toolbarView != null) {
                    if(OverlayService.instance.toolbarView.getMpController() != null) {
                        OverlayService.instance.toolbarView.getMpController().close();
                    }
                }
            }
            return;
        }
        if (OverlayStateHolder.instance != null) {
            if (OverlayStateHolder.instance.toolbarView != null) {
                if (OverlayStateHolder.instance.toolbarView.getMpController() != null) {

                    OverlayStateHolder.instance.toolbarView.getMpController().close();
                }
            }
        }
    }

    public static MediaController getMediaController() {
        return mediaController;
    }

    /**
     * The one followed controller and one callback object, reused for every controller and shared
     * by the static show and close methods.
     */
    static MediaController mediaController;
    static MediaController.Callback callback;
    /**
     * This class writes true on close or pause, and false on show or buffering.
     */
    public static boolean isGoneMpController;

    /**
     * Builds the shared callback. Only playback-state changes act; the other overrides add nothing
     * beyond the base class.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void initCallback() {
        try {
            callback = new MediaController.Callback() {
                @Override
                public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
                    super.onAudioInfoChanged(info);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    super.onExtrasChanged(extras);
                }

                @Override
                public void onMetadataChanged(MediaMetadata metadata) {

                }

                @Override
                public void onPlaybackStateChanged(PlaybackState state) {
                    if (state == null) return;
                    switch (state.getState()) {
                        // Buffering falls through into playing, so both clear the flag and show
                        // the controller. Paused only sets the flag and leaves the view open;
                        // other states are ignored.
                        case PlaybackState.STATE_BUFFERING:

                            isGoneMpController = false;
                        case PlaybackState.STATE_PLAYING:
                            showMpController();
                            break;
                        case PlaybackState.STATE_PAUSED:
                            isGoneMpController = true;
                            break;
                    }
                }

                @Override
                public void onQueueChanged(List<MediaSession.QueueItem> queue) {
                    super.onQueueChanged(queue);
                }

                @Override
                public void onQueueTitleChanged(CharSequence title) {
                    super.onQueueTitleChanged(title);
                }

                @Override
                public void onSessionDestroyed() {


                }

                @Override
                public void onSessionEvent(String event, Bundle extras) {
                    super.onSessionEvent(event, extras);
                }
            };
        } catch (Exception ignored) {

        }
    }

    /**
     * Waits one second on a Handler bound to the calling thread's looper, then follows the first
     * controller. A null or empty list keeps the previous controller and its callback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void updateMpController(final List<MediaController> list) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Follow the first active media session
                if (list != null && !list.isEmpty()) {
                    // The previous controller stops calling back once another session is followed.
                    if (mediaController != null)
                        mediaController.unregisterCallback(callback);
                    mediaController = list.get(0);
                    registerCallbackAgain();
                }
            }
        }, 1000L);
    }

    /**
     * Registers the shared callback on the current controller, creating it first if needed.
     * Without a controller nothing happens.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void registerCallbackAgain() {
        if (mediaController != null) {
            if (callback == null) {
                initCallback();
            }
            mediaController.registerCallback(callback);

        }
    }


}
