/*
 * Builds a full-screen notification panel that slides down from above the screen and back up by
 * animating translationY. It is hosted either in a system overlay window or in the overlay root
 * view held by OverlayStateHolder, depending on OverlayStateHolder.useSystemWindow. Construction
 * inflates the layout, wires a RecyclerView through NotificationAdapter, starts a HandlerThread
 * for background work and registers a signal-strength listener. Notification work is posted to
 * workerHandler, while UI updates are posted onto the view itself or onto mainHandler. Attaching
 * restores the worker thread and phone listener that detaching releases, so those two callbacks
 * must stay paired.
 */
package com.welrovan.os14.notificationtoolbar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.os14.analytics.AnalyticsTracker;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.Utilities;
import com.welrovan.os14.launcher.blur.BlurWallpaperProvider;
import com.welrovan.os14.launcher.setting.data.SettingData;
import com.welrovan.os14.launcher.util.FlashlightManager;
import com.welrovan.os14.launcher.util.SystemUIUtils;

import java.util.ArrayList;

import static android.os.Build.VERSION.SDK_INT;

public class NotificationCenterView extends RelativeLayout {
	/**
	 * Both lists are passed to the NotificationAdapter built in initViews.
	 */
	ArrayList<StatusBarNotification> notifications = new ArrayList<StatusBarNotification>();
    ArrayList<NotificationGroup> oldGroups = new ArrayList<NotificationGroup>();
    /**
     * Starts true; within this class it is only ever cleared, by a drag in handleTouch and when
     * setPanelVisible(false) begins a hide.
     */
    public boolean allowHide = true;
    BitmapDrawable wallpaperDrawable;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    NotificationAdapter adapter = null;
    ImageView cameraButton;
    ImageView flashlightButton;
    View bottomView;

    private ImageView batteryIcon;
    ImageView signalIcon;
    TextView batteryText;
    TextView mobileDataText;
    LinearLayout permissionLayout;
    ImageView permissionCloseView;
    TextView networkText;

    /**
     * 模糊图片管理类
     */
    protected BlurWallpaperProvider blurProvider;

    private ImageView wifiIcon;

    ViewPropertyAnimator buttonAnimator;
    int bottomOffset;
    /**
     * Raw screen Y recorded on ACTION_DOWN; it is the origin for the drag offset computed on
     * ACTION_MOVE.
     */
    private float lastTouchY;
    private HandlerThread workerThread;
    /**
     * Bound to workerThread's looper, and rebuilt together with the thread by initWorkerThread.
     */
    Handler workerHandler;

    private WindowManager windowManager;

    public NotificationCenterView(Context context) {
        super(context);
        initViews();
    }

    public NotificationCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NotificationCenterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Result codes of filterNotification: 0 for a default notification, 1 for an empty one, 2 for
     * one whose title contains the app name, plus a bare 3 for a media notification.
     */
    static final int DEFAULT = 0;
    /**
     * 标题和内容都为空的通知
     */
    private final static int EMPTY = 1;
    /**
     * 标题包含应用名的通知
     */
    private final static int FIRST_TIME = 2;
    /**
     * Checks the notification in a fixed order. It returns 1 when both the title (falling back to
     * the big title) and the text (falling back to the big text on KitKat and later) are empty. It
     * returns 2 when the title contains this app's app_name string, 3 when the extras hold a
     * MediaSession.Token, and 0 otherwise. Because of this order, a media notification with no
     * title or text returns 1, not 3.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int filterNotification(Context context, StatusBarNotification notification) {
        Notification n = notification.getNotification();
        Bundle extras = n.extras;
        String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
        if (TextUtils.isEmpty(notificationTitle)) {
            notificationTitle = extras.getString(Notification.EXTRA_TITLE_BIG);
        }
        CharSequence notificationText = (CharSequence) extras.get(Notification.EXTRA_TEXT);
        if (TextUtils.isEmpty(notificationText) && Utilities.ATLEAST_KITKAT) {
            notificationText = extras.getString(Notification.EXTRA_BIG_TEXT);
        }
        if (TextUtils.isEmpty(notificationTitle) && TextUtils.isEmpty(notificationText)) {
            return EMPTY;
        }
        if (!TextUtils.isEmpty(notificationTitle) && notificationTitle.contains(context.getResources().getString(R.string.app_name))) {
            return FIRST_TIME;
        }
        if (Utilities.ATLEAST_LOLLIPOP) {
            // Any exception while reading the media-session extra is swallowed, so the
            // notification falls through to DEFAULT.
            try {
                Object obj = n.extras.get(Notification.EXTRA_MEDIA_SESSION);
                if (obj instanceof MediaSession.Token)
                    return 3;
            } catch (Exception e) {
            }
        }
        return DEFAULT;
    }

    /**
     * Queues a NotificationRefreshRunnable for the view and context onto the worker thread, not
     * the UI thread.
     */
    static void refreshOnWorker(NotificationCenterView view, Context context) {
        view.workerHandler.post(new NotificationRefreshRunnable(view, context));
    }

    /**
     * Implements drag-to-dismiss. DOWN stores the finger's raw Y, and MOVE shifts the panel by the
     * difference, clamped so it can only move up. For example, starting at 800 and moving to 650
     * gives translationY -150, while moving to 900 gives 0. UP starts the hide, CANCEL is consumed
     * with no action, and any other action returns false.
     */
    boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float deltaY = event.getRawY() - lastTouchY;
            setTranslationY(deltaY > 0 ? 0 : deltaY);
            allowHide = false;
        } else if (action == MotionEvent.ACTION_UP) {
            // Any release hides the panel, however short the drag was.
            setPanelVisible(false);
        } else if (action != MotionEvent.ACTION_CANCEL) {
            return false;
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
	private void initViews() {
        // Creates the worker thread and workerHandler before the rest of setup, so the handler is
        // non-null by the time anything can post to it.
        initWorkerThread();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Every findViewById below depends on this inflated child layout, which fills the view.
		addView(inflate(getContext(), R.layout.notification_center, null), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		recyclerView = (RecyclerView) findViewById(R.id.view_notification_center_rcView);
		cameraButton = (ImageView) findViewById(R.id.view_notification_center_ivCamera);
		flashlightButton = (ImageView) findViewById(R.id.view_notification_center_ivFlashlight);

        batteryIcon = (ImageView) findViewById(R.id.view_notification_center_status_bar_ivBattery);
		signalIcon = (ImageView) findViewById(R.id.view_notification_center_ivSignal);
		wifiIcon = (ImageView) findViewById(R.id.view_notification_center_status_bar_ivWifi);
		permissionLayout = (LinearLayout) findViewById(R.id.view_notification_permission);
		permissionCloseView = (ImageView) findViewById(R.id.view_notification_permission_ivClose);

		batteryText = (TextView) findViewById(R.id.view_notification_center_status_bar_tvBattery);
		mobileDataText = (TextView) findViewById(R.id.view_notification_center_status_bar_tvMobileData);
        networkText = (TextView) findViewById(R.id.view_notification_center_tvNetwork);
		bottomView = findViewById(R.id.view_notification_center_viewBottom);

        // Night mode uses dark icons and black operator text; otherwise the icons and text are
        // white.
        if (SettingData.getNightModeEnable(getContext())) {
            batteryIcon.setImageResource(R.drawable.ic_battery_100_48dp_dark);
            signalIcon.setImageResource(R.drawable.ic_signal_cellular_4_dark);
            networkText.setTextColor(Color.BLACK);
        }else {
            batteryIcon.setImageResource(R.drawable.ic_battery_100_48dp);
            signalIcon.setImageResource(R.drawable.ic_signal_cellular_4_white);
            networkText.setTextColor(Color.WHITE);
        }
        blurProvider = BlurWallpaperProvider.getInstance(getContext());
        // Requests a background refresh of the shared blur provider.
        blurProvider.updateAsync();
        adapter = new NotificationAdapter(getContext(), notifications, oldGroups, new NotificationActionHandler(this));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Zero animation durations make adds, changes, moves and removals in the list show up at
        // once.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.addOnScrollListener(new NotificationScrollListener(this));
        // Swipe gestures on the list rows are handled by NotificationSwipeCallback, which is given
        // the adapter.
        new ItemTouchHelper(new NotificationSwipeCallback(adapter)).attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new NotificationSpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.padding_rcView)));
        setupBottomTouch();
        if (Utilities.ATLEAST_KITKAT) {
            updateBlurAsync();
        }
        flashlightButton.setOnTouchListener(new FlashlightTouchListener(this));
        cameraButton.setOnTouchListener(new CameraTouchListener(this));
        permissionCloseView.setOnClickListener(new CloseClickListener(this));
        permissionLayout.setOnClickListener(new NotificationSettingsClickListener(this));

        // Plain FrameLayout params are used when the panel lives in the overlay root view. In
        // system-window mode, TYPE_APPLICATION_OVERLAY is required from Android O on, where
        // TYPE_SYSTEM_ALERT is no longer allowed for apps. On P and later the window also extends
        // into short-edge display cutouts. reattachToWindow reuses these params through
        // getLayoutParams().
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (OverlayStateHolder.useSystemWindow) {
            if (SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams = new WindowManager.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            }
            if (Utilities.ATLEAST_P) {
                ((WindowManager.LayoutParams) layoutParams).layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        setLayoutParams(layoutParams);
        // Registers for signal-strength callbacks; releaseResources unregisters the same listener
        // with LISTEN_NONE.
        listenPhoneState();
	}

	/**
	 * 创建工作线程及其Handler
	 */
	private void initWorkerThread() {
		// The thread must be started before getLooper, which waits until the thread's looper is
		// ready.
		workerThread = new HandlerThread("NotificationCenter-Thread");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}

    /**
     * 给通知栏添加触摸事件监听
     */
    private void setupBottomTouch() {
        bottomView.setOnTouchListener(new CenterTouchListener(this));
    }

    static void postBottomTouchUpdate(NotificationCenterView view) {
        // Runs a BottomTouchRunnable on the UI thread after the view's pending work.
        view.post(new BottomTouchRunnable(view));
    }

    private void listenPhoneState() {
        ((TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Removes the view from the active host and adds it back with its current layout params. Each
     * step swallows its own exception, so a view that was not attached can still be added. In
     * system-window mode, the view is made INVISIBLE before it is re-added. Re-adding triggers
     * onAttachedToWindow, which restores the worker thread and the phone listener if a detach
     * released them. ReattachRunnable is then posted onto the view's queue.
     */
    public final void reattachToWindow() {
        if (OverlayStateHolder.useSystemWindow) {
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
            }
            setVisibility(INVISIBLE);
            try {
                windowManager.addView(this, getLayoutParams());
            } catch (Exception e) {
			}
        } else {
            try {
				OverlayStateHolder.overlayWindow.rootView.removeView(this);
			} catch (Exception e) {
			}
            try {
				OverlayStateHolder.overlayWindow.rootView.addView(this, getLayoutParams());
			} catch (Exception e) {
			}
        }
        post(new ReattachRunnable(this));
    }
    /**
     * 在工作线程中处理传入的对象
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void postOnWorker(Object runnable) {
        workerHandler.post(new NotificationAddedRunnable(this, runnable));
    }

    /**
     * Hiding clears allowHide and opened, then slides the panel up by its full height, with
     * CenterHideAnimatorListener handling the end. Showing only happens when the
     * notification-center setting is on and the device is in portrait. It then refreshes the
     * operator name and queries the flashlight state. The permission banner is shown only on
     * Lollipop and later when the listener service is not enabled. Finally it logs an analytics
     * event and slides the panel to translationY 0.
     */
    public final void setPanelVisible(boolean show) {
        if (!show) {
            allowHide = false;
            opened = false;
            // A panel that is already INVISIBLE is not animated, so a repeated hide, or a hide of
            // a panel never shown, skips the slide.
            if (getVisibility() != INVISIBLE) {
                animate().translationY(-getHeight()).setListener(new CenterHideAnimatorListener(this)).start();
            }
        } else if (SettingData.isEnableNotificationCenter(getContext())) {
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (networkText != null) {
                    TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        networkText.setText(telephonyManager.getNetworkOperatorName());
                    }
                }
                FlashlightManager.isFlashlightOn(getContext(), new FlashlightStateListener(this));
                if (SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    permissionLayout.setVisibility(GONE);
                } else if (SystemUIUtils.isNotificationListenerServiceEnabled(getContext())) {
                    permissionLayout.setVisibility(GONE);
                } else {
                    permissionLayout.setVisibility(VISIBLE);
                }
                AnalyticsTracker.logEvent(getContext(), "open_notify_center_from_status_left");
                animate().translationY(0f).setListener(new CenterOpenAnimatorListener(this)).start();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void updateBlurAsync() {
        try {
            // A new NotificationLoadThread is started on every call, and any Throwable, including
            // a failure to start, is swallowed.
            new NotificationLoadThread(this).start();
        } catch (Throwable e) {
        }
    }





    /**
     * Kept in a final field so that onDetachedFromWindow removes the same instance that
     * onAttachedToWindow added.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new PreDrawListener(this);

    public BroadcastReceiver notificationReceiver = new EmptyBroadcastReceiver(this);

    /** The last signal value SignalStrengthUpdater mapped into a SignalIconUpdater band. */
    int signalLevel;
    /**
     * Bound to the main looper, so callers on the worker thread can reach the UI thread, as
     * vibrate does.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Set when the open slide ends, cleared when the hide starts. */
    public boolean opened;

    /** Called when the open slide ends: takes the key focus (back key) and hides the system bars. */
    void onOpened() {
        // Without focusable-in-touch-mode, requestFocus fails while the device is in touch mode,
        // and dispatchKeyEvent would never see the back key.
        setFocusableInTouchMode(true);
        requestFocus();
        post(new SystemUiHideRunnable(this));
    }

    /** Slides the panel up; every caller passes false, which keeps the slide. */
    public void close(boolean immediately) {
        setPanelVisible(false);
    }

    void vibrate(Context context) {
        // Posting through mainHandler lets this be called from any thread.
        mainHandler.post(new VibrateRunnable(this, context));
    }


    public final void postRefresh() {
        // Runs a SignalIconUpdater on the UI thread.
        post(new SignalIconUpdater(this));
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViews calls listenPhoneState.
     */
    private PhoneStateListener phoneStateListener = new SignalStrengthListener(this);
    /**
     * Detaches the view, quits the worker thread and stops the phone listener. Each step has
     * its own try so one failure does not skip the others. windowManager is fetched again if it
     * was cleared earlier.
     */
    public final void releaseResources() {
        try {
            if (OverlayStateHolder.useSystemWindow) {
                if (windowManager == null) {
                    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                }
                windowManager.removeView(this);
                windowManager = null;
            } else if (OverlayStateHolder.overlayWindow != null) {
                OverlayStateHolder.overlayWindow.rootView.removeView(this);
            }
        } catch (Exception e) {
        }
        if (workerThread != null) {
            try {
                // quit discards messages still queued. Nulling the field lets onAttachedToWindow
                // start a fresh thread.
                workerThread.quit();
                workerThread = null;
            } catch (Exception e) {
            }
        }
        try {
            ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of the back key hides the panel; the event is still passed on to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setPanelVisible(false);
        }
        return super.dispatchKeyEvent(event);
    }

    public final NotificationAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattach gets back what the detach released.
        if (workerThread == null)
            initWorkerThread();
        listenPhoneState();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        postInvalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        // The pre-draw listener is removed before super runs and before resources are released.
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
        releaseResources();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
    }
}
