/*
 * Sets the given layout params' height to the launcher drag layer's bottom inset. The height is
 * left unchanged when the context is not the launcher, or when the drag layer or its insets are
 * missing. Only the field is written, so the new height shows on the next layout pass.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.content.Context;
import android.widget.LinearLayout;

import com.welrovan.os14.launcher.DragLayer;
import com.welrovan.os14.launcher.Launcher;

final class SidebarInsetsRunnable
  implements Runnable
{
  final SidebarLayoutCustom sidebar;
  final Context context;
  final LinearLayout.LayoutParams params;

  SidebarInsetsRunnable(SidebarLayoutCustom sidebarLayout, Context context, LinearLayout.LayoutParams layoutParams) {
    this.sidebar = sidebarLayout;
    this.context = context;
    this.params = layoutParams;
  }

  @Override
  public final void run()
  {
    if ((context instanceof Launcher))
    {
      DragLayer dragLayer = ((Launcher)context).getDragLayer();
      if ((dragLayer != null) && (dragLayer.getInsets() != null))
        params.height = dragLayer.getInsets().bottom;
    }
  }
}
