/*
 * Builds the home screen. onCreate loads the app list, starts the wallpaper blur and lays each app
 * out as a BubbleTextView in a four-column CellLayout inside a ScrollView. That scroll view
 * becomes the content of a SlidingMenu whose menu is the sidebar, all under a DragLayer. Icons are
 * also kept by package name so notification callbacks can raise or lower their badges. Taps launch
 * the app and update a list of the last eight, which setRecentAppsToSearchPage hands to the search
 * screen. onDestroy undoes the listener and overlay set up at the end of onCreate.
 */
package com.welrovan.os14.launcher;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.example.search.SearchActivity;
import com.welrovan.os14.launcher.blur.BlurWallpaperProvider;
import com.welrovan.os14.launcher.notificationbadge.ShowBadgeListenerService;
import com.welrovan.os14.launcher.notificationbadge.badge.PackageKey;
import com.welrovan.os14.notificationtoolbar.OverlayStateHolder;
import com.welrovan.os14.slidingmenu.lib.SidebarLayoutCustom;
import com.welrovan.os14.slidingmenu.lib.SlidingMenu;
import com.welrovan.os14.widget.BaseWidget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen: the installed apps as icons in a grid, with the sidebar of widgets behind it
 * and the notification toolbar overlay above it.
 */
public class Launcher extends Activity implements View.OnClickListener,
        ShowBadgeListenerService.NotificationsChangedListener {
    private static final int HOME_COLUMNS = 4;
    private static final int MAX_RECENT_APPS = 8;
    /**
     * Answers for this request code arrive in onRequestPermissionsResult, which then refreshes the
     * waiting widget.
     */
    private static final int REQUEST_READ_CALENDAR = 3002;

    public BlurWallpaperProvider mBlurWallpaperProvider;
    /** The widget that asked for a permission and waits for the answer. */
    public BaseWidget mPermissionReqBaseView;

    private DragLayer mDragLayer;
    private SlidingMenu mSlidingMenu;
    private SidebarLayoutCustom mSidebar;
    private CellLayout mWorkspace;
    /**
     * Keyed by package name, so of two launchable activities in one package only the later icon
     * gets badges.
     */
    private final HashMap<String, BubbleTextView> mIcons = new HashMap<>();
    /**
     * Most recent first, holding at most MAX_RECENT_APPS entries.
     */
    private final ArrayList<AppInfo> mRecentApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloads the list, replacing what the model held, before bindApps reads it.
        LauncherAppState.getInstance().getModel().loadAllApps(this);
        mBlurWallpaperProvider = BlurWallpaperProvider.getInstance(this);
        // The blur runs in the background; drawables made from the provider redraw when it is
        // ready.
        mBlurWallpaperProvider.updateAsync();

        mDragLayer = new DragLayer(this);
        mWorkspace = new CellLayout(this, HOME_COLUMNS);
        int padding = Utilities.pxFromDp(8, getResources().getDisplayMetrics());
        // The top padding is four times the others: 32 dp against 8 dp.
        mWorkspace.setPadding(padding, padding * 4, padding, padding);
        bindApps(LauncherAppState.getInstance().getModel().mBgAllAppsList.data);
        ScrollView home = new ScrollView(this);
        home.addView(mWorkspace);

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setContent(home);
        mSidebar = new SidebarLayoutCustom(this);
        mSlidingMenu.setMenu(mSidebar);
        mDragLayer.addView(mSlidingMenu);
        setContentView(mDragLayer);

        ShowBadgeListenerService.setNotificationsChangedListener(this);
        OverlayStateHolder.startOverlay(this);
    }

    private void bindApps(ArrayList<AppInfo> apps) {
        // Clearing both first lets bindApps run again without leaving old icons or map entries.
        mWorkspace.removeAllViews();
        mIcons.clear();
        for (int i = 0; i < apps.size(); i++) {
            AppInfo app = apps.get(i);
            BubbleTextView icon = new BubbleTextView(this);
            icon.applyFromAppInfo(app);
            icon.setOnClickListener(this);
            // Apps fill the grid row by row in list order, so index 9 goes to column 1 of row 2.
            mWorkspace.addView(icon, new CellLayout.LayoutParams(i % HOME_COLUMNS, i / HOME_COLUMNS, 1, 1));
            mIcons.put(app.componentName.getPackageName(), icon);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSidebar.onResume();
    }

    @Override
    protected void onDestroy() {
        ShowBadgeListenerService.removeNotificationsChangedListener();
        OverlayStateHolder.stopOverlay(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The home screen stays; back only closes the sidebar.
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        }
    }

    /** Starts the tapped app and remembers it as the most recent one. */
    @Override
    public void onClick(View v) {
        AppInfo app = (AppInfo) v.getTag();
        startActivity(AppInfo.makeLaunchIntent(app.componentName));
        // Removing first moves an app already in the list to the front instead of listing it
        // twice. The list is then trimmed by dropping the oldest, so a ninth app pushes out the
        // one at index 8.
        mRecentApps.remove(app);
        mRecentApps.add(0, app);
        if (mRecentApps.size() > MAX_RECENT_APPS) {
            mRecentApps.remove(MAX_RECENT_APPS);
        }
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public SidebarLayoutCustom getSidebar() {
        return mSidebar;
    }

    public void setRecentAppsToSearchPage() {
        // Passes a copy, so later taps here do not change the list the search screen shows.
        SearchActivity.setRecentApps(new ArrayList<>(mRecentApps));
    }

    @Override
    public void onNotificationPosted(PackageKey packageKey) {
        BubbleTextView icon = mIcons.get(packageKey.mPackageName);
        if (icon != null) {
            icon.setBadgeCount(icon.getBadgeCount() + 1);
        }
    }

    @Override
    public void onNotificationRemoved(PackageKey packageKey) {
        BubbleTextView icon = mIcons.get(packageKey.mPackageName);
        // The count never goes below zero, even for a removal with no matching post.
        if (icon != null && icon.getBadgeCount() > 0) {
            icon.setBadgeCount(icon.getBadgeCount() - 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the calendar request with a granted first result refreshes the widget. The
        // reference is then cleared so a later answer cannot reach it again.
        if (requestCode == REQUEST_READ_CALENDAR && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mPermissionReqBaseView != null) {
            mPermissionReqBaseView.updateSchedule();
            mPermissionReqBaseView = null;
        }
    }
}
