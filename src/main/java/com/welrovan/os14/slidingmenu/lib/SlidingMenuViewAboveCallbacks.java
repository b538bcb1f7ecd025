/*
 * Connects the above-view's open events to SlidingMenu. The start of an opening turns sliding off
 * through the static flag for 200 ms, and each panel selection is forwarded to the listener that
 * matches its index.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.os.Handler;

final class SlidingMenuViewAboveCallbacks
  implements CustomViewAbove.ViewAboveOpenListener
{
  final SlidingMenu menu;

  SlidingMenuViewAboveCallbacks(SlidingMenu slidingMenu) {
    this.menu = slidingMenu;
  }

  @Override
  public final void onOpenStarted()
  {
    if (menu.handler == null)
      menu.handler = new Handler();
    // sliding stays disabled until the delayed runnable enables it again
    SlidingMenu.slidingEnabled = false;
    // Removing the pending runnable first restarts the 200 ms window, so repeated starts push
    // re-enabling back instead of stacking posts.
    menu.handler.removeCallbacks(menu.enableRunnable);
    menu.handler.postDelayed(menu.enableRunnable, 200L);
  }

  @Override
  public final void onPanelSelected(int position)
  {
    // Index 0 goes to the opened listener, 1 to the closed listener and 2 to the secondary
    // listener; other indices, and indices whose listener is null, do nothing.
    if ((position == 0) && (menu.openedListener != null))
    {
      menu.openedListener.onOpened();
      return;
    }
    if ((position == 1) && (menu.closedListener != null))
    {
      menu.closedListener.onOpened();
      return;
    }
    if ((position == 2) && (menu.secondaryOpenedListener != null))
    {
      menu.secondaryOpenedListener.onOpened();
    }
  }
}
