package com.welrovan.os14.notificationtoolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.setting.data.SettingData;

/**
 * The thin bar at the top of the screen. Pulling it down opens the notification center when the
 * pull starts on its left half and the control center when it starts on its right half.
 */
final class OverlayBarView extends View {
    final NotificationCenterView centerView;
    final NotificationToolbarView toolbarView;
    private float downX;
    private float downY;
    private boolean pulled;

    OverlayBarView(Context context, NotificationCenterView centerView, NotificationToolbarView toolbarView) {
        super(context);
        this.centerView = centerView;
        this.toolbarView = toolbarView;
        setBackgroundColor(getResources().getColor(R.color.overlay_bar));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getRawY();
            pulled = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !pulled
                && event.getRawY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            pulled = true;
            if (downX < getWidth() / 2f) {
                openNotificationPanel();
            } else {
                openControlCenter();
            }
        }
        return true;
    }

    /** False, with the center left as it was, when setPanelVisible(true) would not open it. */
    boolean openNotificationPanel() {
        if (!SettingData.isEnableNotificationCenter(getContext())
                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        centerView.setTranslationY(-centerView.getHeight());
        centerView.setVisibility(VISIBLE);
        centerView.setPanelVisible(true);
        return true;
    }

    boolean openControlCenter() {
        toolbarView.open();
        return true;
    }
}
