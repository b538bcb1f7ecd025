/*
 * After a global layout, resolves whether the menu is right-to-left and applies that direction to
 * it. On API 16 and up the listener then unregisters itself, so this happens once.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.os.Build;
import android.view.View;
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
    // Before API 17 the direction is always passed as left-to-right.
    int direction = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && menu.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
    menu.applyLayoutDirection(direction);
    // removeOnGlobalLayoutListener exists only from API 16, so on older versions the listener
    // stays registered and reapplies the direction after every layout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      menu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
