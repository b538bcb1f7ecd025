/*
 * Applies one layer type to the content view, the menu and the secondary menu when one is set. As
 * a Runnable, the switch can be queued and run later; the log line records whether hardware layers
 * are being turned on.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.util.Log;
import android.view.View;

final class LayerTypeRunnable implements Runnable {
  final SlidingMenu menu;
  final int layerType;

  LayerTypeRunnable(SlidingMenu slidingMenu, int type) {
    this.menu = slidingMenu;
    this.layerType = type;
  }

  @Override
  public final void run()
  {
    Log.v(SlidingMenu.TAG, "changing layerType. hardware? " + (layerType == View.LAYER_TYPE_HARDWARE));
    menu.getContent().setLayerType(layerType, null);
    menu.getMenu().setLayerType(layerType, null);
    if (menu.getSecondaryMenu() != null)
      menu.getSecondaryMenu().setLayerType(layerType, null);
  }
}
