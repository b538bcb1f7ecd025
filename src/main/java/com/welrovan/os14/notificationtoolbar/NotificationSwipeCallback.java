/*
 * Lets ItemTouchHelper swipe card rows left or right and hands each finished swipe to the adapter
 * by the row's position. Group rows cannot be swiped, and rows cannot be dragged to reorder.
 */
package com.welrovan.os14.notificationtoolbar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** A card swiped sideways is removed and cancelled; group rows do not swipe. */
final class NotificationSwipeCallback extends ItemTouchHelper.SimpleCallback {
    final NotificationAdapter adapter;

    NotificationSwipeCallback(NotificationAdapter adapter) {
        // Zero drag flags turn dragging off, so onMove only has to refuse.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // Only rows of the group view type get 0 and cannot swipe; every other view type keeps
        // both horizontal directions.
        return holder.getItemViewType() == NotificationAdapter.TYPE_GROUP ? 0 : super.getSwipeDirs(recyclerView, holder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        adapter.removeNotification(holder.getAdapterPosition());
    }
}
