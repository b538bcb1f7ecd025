/*
 * Maps a nested scroll view's vertical offset to the alpha of one view, clamped to the range 0 to
 * 1.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.view.View;

import com.welrovan.os14.launcher.views.ObservableNestedScrollView;

/** Fades the view in while the content scrolls over the given distance. */
final class ScrollAlphaListener
  implements ObservableNestedScrollView.ScrollViewListener
{
  final SidebarLayoutCustom sidebar;
  final float fadeDistance;
  final View fadeView;

  ScrollAlphaListener(SidebarLayoutCustom sidebarLayout, float distance, View view) {
    this.sidebar = sidebarLayout;
    this.fadeDistance = distance;
    this.fadeView = view;
  }

  @Override
  public final void onScrollChanged(int scrollY)
  {
    // With a distance of 120, scrollY 60 gives 0.5 and 240 gives 1; negative offsets are held at 0
    // by the max below.
    float ratio = Math.min(1.0F, scrollY / fadeDistance);
    float alpha = Math.max(0.0F, ratio);
    fadeView.setAlpha(alpha);
  }
}
