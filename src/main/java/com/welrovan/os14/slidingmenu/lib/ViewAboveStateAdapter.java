/*
 * Turns panel selections into a boolean menu state: index 1 reports false, 0 and 2 report true,
 * and any other index is ignored, as is every call when no menuStateListener is set.
 */
package com.welrovan.os14.slidingmenu.lib;

final class ViewAboveStateAdapter extends CustomViewAbove.ViewAboveStateListener
{
  final CustomViewAbove viewAbove;

  ViewAboveStateAdapter(CustomViewAbove above) {
    this.viewAbove = above;
  }

  @Override
  public final void onPanelSelected(int position) {
    if (viewAbove.menuStateListener != null) {
      switch (position) {
      case 1:
        viewAbove.menuStateListener.onMenuStateChanged(false);
        return;
      case 0:
      case 2:
        viewAbove.menuStateListener.onMenuStateChanged(true);
        return;
      default:
        return;
      }
    }
  }
}
