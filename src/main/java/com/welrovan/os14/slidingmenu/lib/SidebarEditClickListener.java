/*
 * Opens the sidebar edit activity from the stored context when a ripple view reports that its
 * ripple has completed, not on the raw tap.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.content.Context;

import com.example.search.view.RippleView;
import com.welrovan.os14.slidingmenu.custom.SidebarEditActivity;

final class SidebarEditClickListener
  implements RippleView.OnRippleCompleteListener
{
  final SidebarLayoutCustom sidebar;
  final Context context;

  SidebarEditClickListener(SidebarLayoutCustom sidebarLayout, Context context) {
    this.sidebar = sidebarLayout;
    this.context = context;
  }

  @Override
  public final void onComplete(RippleView rippleView)
  {
    SidebarEditActivity.start(context);
  }
}
