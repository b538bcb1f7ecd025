/*
 * Opens the search screen from the sidebar and logs the tap under two analytics events. When the
 * context is the launcher, its recent apps are handed to the search page first, before the
 * activity starts.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.content.Context;
import android.view.View;

import com.example.search.SearchActivity;
import com.welrovan.os14.analytics.AnalyticsTracker;
import com.welrovan.os14.launcher.Launcher;

final class SidebarSearchClickListener implements View.OnClickListener
{
  final SidebarLayoutCustom sidebar;
  final Context context;

  SidebarSearchClickListener(SidebarLayoutCustom sidebarLayout, Context context) {
    this.sidebar = sidebarLayout;
    this.context = context;
  }

  @Override
  public final void onClick(View view)
  {
    if ((context instanceof Launcher))
      ((Launcher)context).setRecentAppsToSearchPage();
    SearchActivity.start(context, true, false);
    AnalyticsTracker.logEvent(context, "202006_side_bar_click", "search");
    AnalyticsTracker.logEvent(context, "sidebar_click_items_p", "search");
  }
}
