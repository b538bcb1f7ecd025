/*
 * Adjusts the center's surrounding views to the list's scroll position. When the scroll state
 * changes, the bottom view's height is set from whether more content lies below. On every scroll,
 * the flashlight and camera buttons are shown or hidden according to the first visible item.
 */
package com.welrovan.os14.notificationtoolbar;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.os14.launcher.Utilities;

final class NotificationScrollListener extends RecyclerView.OnScrollListener {
    final NotificationCenterView centerView;

    NotificationScrollListener(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.centerView.bottomView.getLayoutParams();
            // canScrollVertically(1) tests downward scrolling; it is false at the bottom of the
            // list or when the list fits the view, which gives the taller 60 dp, and 40 dp applies
            // otherwise.
            if (recyclerView.canScrollVertically(1)) {
                params.height = Utilities.pxFromDp(40.0f, this.centerView.getResources().getDisplayMetrics());
            } else {
                params.height = Utilities.pxFromDp(60.0f, this.centerView.getResources().getDisplayMetrics());
            }
            // Setting the params again is what applies the new height, because it requests a new
            // layout.
            this.centerView.bottomView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // When the first visible position is 0, the flashlight and camera buttons show; any other
        // value hides them. Visibility is set only when it differs.
        if (this.centerView.layoutManager.findFirstVisibleItemPosition() == 0) {
            if (this.centerView.flashlightButton.getVisibility() != View.VISIBLE) {
                this.centerView.flashlightButton.setVisibility(View.VISIBLE);
            }
            if (this.centerView.cameraButton.getVisibility() != View.VISIBLE) {
                this.centerView.cameraButton.setVisibility(View.VISIBLE);
                return;
            }
            // Either return skips the hiding code below; they differ only in whether the camera
            // button had to change.
            return;
        }
        if (this.centerView.flashlightButton.getVisibility() != View.GONE) {
            this.centerView.flashlightButton.setVisibility(View.GONE);
        }
        if (this.centerView.cameraButton.getVisibility() != View.GONE) {
            this.centerView.cameraButton.setVisibility(View.GONE);
        }
    }
}
