/*
 * Gives each item in a RecyclerView only a bottom offset of a fixed pixel count, so the gap also
 * follows the last item and no item gets a gap above it.
 */
package com.welrovan.os14.notificationtoolbar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Leaves a gap of the given pixels below every card. */
final class NotificationSpacingDecoration extends RecyclerView.ItemDecoration {
    final int spacing;

    NotificationSpacingDecoration(int px) {
        this.spacing = px;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
    }
}
