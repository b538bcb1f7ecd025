/*
 * Turns sliding back on by setting SlidingMenu's static flag, which every instance shares.
 */
package com.welrovan.os14.slidingmenu.lib;

final class SlidingMenuEnableRunnable
  implements Runnable
{
  final SlidingMenu menu;

  SlidingMenuEnableRunnable(SlidingMenu slidingMenu) {
    this.menu = slidingMenu;
  }

  @Override
  public final void run()
  {
    SlidingMenu.slidingEnabled = true;
  }
}
