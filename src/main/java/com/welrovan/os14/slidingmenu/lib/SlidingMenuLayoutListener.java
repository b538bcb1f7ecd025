package com.welrovan.os14.slidingmenu.lib;

import android.os.Build;
import android.view.ViewTreeObserver;

final class SlidingMenuLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final SlidingMenu menu;

  SlidingMenuLayoutListener(SlidingMenu slidingMenu) {
    this.menu = slidingMenu;
  }

  @Override
  public final void onGlobalLayout()
  {
    // Direction 1 is right-to-left. Before API 17 the direction is always passed as 0.
    int direction = Build.VERSION.SDK_INT >= 17 && menu.getLayoutDirection() == 1 ? 1 : 0;
    menu.applyLayoutDirection(direction);
    // Removing itself makes this run once. Below API 16 it stays registered and runs on every
    // layout.
    if (Build.VERSION.SDK_INT >= 16)
      menu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
