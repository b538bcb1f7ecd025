/*
 * A home-screen widget that shows battery charge as a ring and a percentage, next to shortcut
 * icons for search, the notification panel and the control centre. It reads the level from the
 * shared BatteryObserved at construction, then follows that observer's change callbacks while
 * attached to a window. onMeasure sizes the ring and all three icons as equal squares from the
 * container size and derives the ring's stroke from that side. onLayout passes the widget's
 * position to the blurred background.
 */
package com.welrovan.os14.widget.battery;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.battery.battery.BatteryActivity;
import com.example.search.SearchActivity;
import com.welrovan.os14.analytics.AnalyticsTracker;
import com.welrovan.os14.launcher.LauncherSetting;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.Utilities;
import com.welrovan.os14.launcher.blur.BlurDrawable;
import com.welrovan.os14.launcher.util.BatteryObserved;
import com.welrovan.os14.notificationtoolbar.OverlayService;
import com.welrovan.os14.widget.BaseWidget;

public final class BatteryWidget extends BaseWidget implements View.OnClickListener, BatteryObserved.BatteryObserver {
    private BatteryCircleView circleView;
    private TextView percentText;
    private ImageView searchIcon, notificationIcon, controlIcon;
    private BlurDrawable blurBackground;

    public BatteryWidget(Context context) {
        super(context);
        // View groups skip their own drawing by default, and this turns it back on.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.battery_widget_layout, container);
        circleView = (BatteryCircleView) findViewById(R.id.battery_widget_iv);
        percentText = (TextView) findViewById(R.id.battery_widget_tv);
        searchIcon = (ImageView) findViewById(R.id.battery_search_iv);
        notificationIcon = (ImageView) findViewById(R.id.battery_notification_iv);
        controlIcon = (ImageView) findViewById(R.id.battery_control_iv);
        BatteryObserved observer = BatteryObserved.getBatteryObserved(getContext());
        percentText.setText(observer.getBatteryLevel() + "%");
        // Level is used as a percent: 50 becomes 50 / 100 * 360 = 180 degrees, half the ring.
        circleView.setSweepAngle(observer.getBatteryLevel() / 100f * 360);
        // The blurred drawable is built with the widget corner radius and becomes the container's
        // background.
        blurBackground = mBlurWallpaperProvider.createDrawable(getResources().getDimensionPixelSize(R.dimen.widget_background_corner), 3);
        container.setBackgroundDrawable(blurBackground);
        circleView.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        notificationIcon.setOnClickListener(this);
        controlIcon.setOnClickListener(this);
    }

    @Override
    public final String getTitle() {
        return getResources().getString(R.string.launcher_switch);
    }

    @Override
    public final void updateTheme() {
        super.updateTheme();
        percentText.setTextColor(dark ? Color.WHITE : Color.BLACK);
        // circleView reads tinted only in onDraw, so the tint shows on its next redraw.
        if (circleView!=null) circleView.tinted = dark;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so the shared observer holds this widget only
        // while it is attached.
        BatteryObserved.getBatteryObserved(getContext()).addListener(this);
        circleView.invalidate();
    }

    @Override
    public final void onBatteryChange(int level, int scale) {
        circleView.setSweepAngle(level / 100f * 360);
        percentText.setText(level + "%");
    }

    @Override
    public final void onClick(View v) {
        // Clicks are routed by comparing the clicked view with each field.
        if (v == searchIcon) {
            SearchActivity.start(context, false, false);
        } else if (v == notificationIcon) {
            if (Utilities.checkHuaweiOverlayPermission(context)) {
                // If there is no overlay service instance, or it reports that the panel did not
                // open, a hint toast is shown instead.
                boolean available = OverlayService.instance != null && OverlayService.instance.openNotificationPanel();
                if (!available) Toast.makeText(context, R.string.widget_notification_click_tips, Toast.LENGTH_LONG).show();
            } else {
                // Without overlay permission the user gets a dialog about the draw-over
                // permission.
                LauncherSetting.showDrawOverPermissionDialogTips(context);
            }
        } else if (v == controlIcon) {
            if (Utilities.checkHuaweiOverlayPermission(context)) {
                boolean available = OverlayService.instance != null && OverlayService.instance.openControlCenter();
                if (!available) Toast.makeText(context, R.string.widget_control_click_tips, Toast.LENGTH_LONG).show();
            } else {
                LauncherSetting.showDrawOverPermissionDialogTips(context);
            }
        } else if (v == circleView) {
            BatteryActivity.start(context);
            AnalyticsTracker.logEvent(context, "desktop_click_battery");
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BatteryObserved.getBatteryObserved(getContext()).removeListener(this);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (blurBackground != null) {
            // Sends the widget's current x and y to the blur drawable after each layout pass.
            blurBackground.setPositionX(getX());
            blurBackground.setPositionY(getY());
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = circleView.getLayoutParams();

        // These sizes are valid because super.onMeasure has already measured the container.
        int width = container.getMeasuredWidth(), height = container.getMeasuredHeight();
        // The side is half the smaller container dimension: a 300 x 200 container gives 100.
        width = height = Math.min(width, height) / 2;
        circleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        params.height = width;
        params.width = width;
        // The circle's own LayoutParams object is assigned to all three icons, so they share one
        // object and one size.
        notificationIcon.setLayoutParams(params);
        controlIcon.setLayoutParams(params);
        searchIcon.setLayoutParams(params);
        // The stroke is 10% of the width inside the padding: 100 px with 10 px padding on each
        // side gives 8. Setting it during measure puts it in place before the next size change
        // computes the arc bounds.
        circleView.setStrokeWidth((int) ((params.width -(circleView.getPaddingLeft()+circleView.getPaddingRight()))* 0.1f));
    }
}
