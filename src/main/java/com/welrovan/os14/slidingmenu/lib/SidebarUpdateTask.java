/*
 * Wraps a sidebar refresh as a Runnable so the updateSidebar call can be queued and run later.
 */
package com.welrovan.os14.slidingmenu.lib;

final class SidebarUpdateTask
  implements Runnable
{
  final SidebarLayoutCustom sidebar;

  SidebarUpdateTask(SidebarLayoutCustom sidebarLayout) {
    this.sidebar = sidebarLayout;
  }

  @Override
  public final void run()
  {
    sidebar.updateSidebar();
  }
}
