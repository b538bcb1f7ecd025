/*
 * Shows a battery ring and three shortcut icons on a blurred background inside a launcher widget.
 * The ring's sweep tracks the battery level: it is set once at construction and then updated by
 * BatteryObserved callbacks, which are registered on attach and removed on detach. onMeasure sizes
 * all four controls to the launcher icon size, and onClick routes each one to search, the overlay
 * service's notification panel or control center, or the battery screen.
 */
package com.welrovan.os14.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.welrovan.os14.widget.battery.BatteryCircleView;

public final class ControlCenterWidget extends BaseWidget implements View.OnClickListener, BatteryObserved.BatteryObserver {
  private BatteryCircleView batteryView;
  private ImageView notifyIcon;
  private ImageView searchIcon;
  private ImageView controlIcon;
  private BlurDrawable blurDrawable;

  public ControlCenterWidget(Context context) {
    super(context);
    setWillNotDraw(false);
    LayoutInflater.from(context).inflate(R.layout.os_notify_control_widget, this.container);
    this.batteryView = ((BatteryCircleView)findViewById(R.id.os_switch_battery));
    this.searchIcon = ((ImageView)findViewById(R.id.os_switch_search));
    this.notifyIcon = ((ImageView)findViewById(R.id.os_switch_notify));
    this.controlIcon = ((ImageView)findViewById(R.id.os_switch_control));
    // The level maps linearly to degrees, so 50 becomes 360 * 0.5 = 180 and 100 a full circle.
    this.batteryView.setSweepAngle(360.0F * (BatteryObserved.getBatteryObserved(getContext()).getBatteryLevel() / 100.0F));
    // The blurred background uses the widget corner radius dimension and fills the whole
    // container.
    this.blurDrawable = this.context.mBlurWallpaperProvider.createDrawable(getResources().getDimensionPixelSize(R.dimen.widget_background_corner), 3);
    this.container.setBackgroundDrawable(this.blurDrawable);
    this.batteryView.setOnClickListener(this);
    this.searchIcon.setOnClickListener(this);
    this.notifyIcon.setOnClickListener(this);
    this.controlIcon.setOnClickListener(this);
  }

  @Override
  public final String getTitle() {
    return "";
  }

  @Override
  public final void refreshBatteryColor() {
    super.refreshBatteryColor();
    if (this.batteryView != null) {
      // Passes the widget's dark theme on to the ring so it tints its icon to match.
      this.batteryView.tinted = this.dark;
    }
  }

  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Paired with the removal in onDetachedFromWindow, this limits battery callbacks to the time
    // the widget is attached; invalidate redraws the ring with its current settings.
    BatteryObserved.getBatteryObserved(getContext()).addListener(this);
    this.batteryView.invalidate();
  }

  @Override
  public final void onBatteryChange(int level, int state) {
    this.batteryView.setSweepAngle(360.0F * (level / 100.0F));
  }

  /**
   * Each branch compares the clicked view to one stored control; a click on any other view does
   * nothing.
   */
  @Override
  public final void onClick(View view)
  {
    if (view == this.searchIcon)
    {
      SearchActivity.start(this.context, false, false);
      return;
    }
    if (view == this.notifyIcon)
    {
      if (Utilities.checkHuaweiOverlayPermission(this.context))
      {
        // A tip is shown when the overlay service is not running or reports that it could not open
        // the panel.
        if ((OverlayService.instance != null ? !OverlayService.instance.openNotificationPanel() : true))
          Toast.makeText(this.context, R.string.widget_notification_click_tips, Toast.LENGTH_LONG).show();
      }
      else
      {
        // Without overlay permission, a dialog about granting it is shown and nothing is opened.
        LauncherSetting.showDrawOverPermissionDialogTips(this.context);
        return;
      }
    } else if (view == this.controlIcon)
    {
      if (Utilities.checkHuaweiOverlayPermission(this.context))
      {
        if ((OverlayService.instance != null ? !OverlayService.instance.openControlCenter() : true))
          Toast.makeText(this.context, R.string.widget_control_click_tips, Toast.LENGTH_LONG).show();
      }
      else
      {
        LauncherSetting.showDrawOverPermissionDialogTips(this.context);
        return;
      }
    } else if (view == this.batteryView)
    {
            BatteryActivity.start(this.context);
      AnalyticsTracker.logEvent(this.context, "desktop_click_battery");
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
    if (this.blurDrawable != null)
    {
      // Keeps the blur drawable's position in step with where the widget was placed during this
      // layout.
      this.blurDrawable.setPositionX(getX());
      this.blurDrawable.setPositionY(getY());
    }
  }

  /**
   * Sizes the ring and icons from the launcher icon's bounds width, then fits the container's
   * height inside the icon view.
   */
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams)this.container.getLayoutParams();
    ViewGroup.LayoutParams iconParams = this.batteryView.getLayoutParams();
    int iconSize = this.iconView.getIcon().getBounds().width();
    // The battery ring is forced to the launcher icon's square size.
    this.batteryView.measure(View.MeasureSpec.makeMeasureSpec(iconSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(iconSize, View.MeasureSpec.EXACTLY));
    iconParams.height = iconSize;
    iconParams.width = iconSize;
    // The battery ring's LayoutParams object is passed to the other three icons, so all four share
    // one instance and one size.
    this.notifyIcon.setLayoutParams(iconParams);
    this.controlIcon.setLayoutParams(iconParams);
    this.searchIcon.setLayoutParams(iconParams);
    // The ring's stroke is 10% of its inner width: an icon of 120 with 10 padding on each side
    // gives (120 - 20) * 0.1 = 10.
    int strokeWidth = (int)(0.1F * (iconParams.width - (this.batteryView.getPaddingLeft() + this.batteryView.getPaddingRight())));
    this.batteryView.setStrokeWidth(strokeWidth);
    // The container's height is the icon view's height with the top margin taken off twice; 200
    // high with a 16 top margin gives 200 - 32 = 168.
    containerParams.height = (this.iconView.getMeasuredHeight() - 2 * containerParams.topMargin);
    int containerWidthSpec = View.MeasureSpec.makeMeasureSpec(containerParams.width, View.MeasureSpec.EXACTLY);
    int containerHeightSpec = View.MeasureSpec.makeMeasureSpec(containerParams.height, View.MeasureSpec.EXACTLY);
    // The container is measured again with exact specs after super.onMeasure, so these sizes
    // replace the ones chosen in the first pass.
    this.container.measure(containerWidthSpec, containerHeightSpec);
  }
}
