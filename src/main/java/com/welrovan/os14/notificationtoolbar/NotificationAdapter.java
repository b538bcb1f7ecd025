/*
 * Flattens two lists owned by the center into one RecyclerView list: loose notifications first,
 * then one row per group, with the open group's notifications right after its row. Positions are
 * worked out anew by getItem on each call, so the center may edit its lists directly as long as a
 * matching notify call follows. Each bound view carries its item as a tag for onClick. Dismissals
 * and scrolling are handed to the callback, while swipes come in through removeNotification.
 */
package com.welrovan.os14.notificationtoolbar;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.blur.BlurView;
import com.welrovan.os14.launcher.notificationbadge.ShowBadgeListenerService;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the center's recent notifications as cards, then one row per group of older ones. It reads
 * the center's own two lists, so an add at 0 plus notifyItemInserted(0) stays in step. A tapped
 * group opens (its cards follow its row) or closes again.
 */
final class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * These are view types. TYPE_GROUP inflates the group layout, and every other value inflates
     * the card layout.
     */
    static final int TYPE_NOTIFICATION = 0;
    static final int TYPE_GROUP = 1;
    final Context context;
    final ArrayList<StatusBarNotification> notifications;
    final ArrayList<NotificationGroup> groups;
    final NotificationActionCallback callback;
    /**
     * At most one group is expanded at a time. Null means all are collapsed.
     */
    NotificationGroup openGroup;

    NotificationAdapter(Context context, ArrayList<StatusBarNotification> notifications, ArrayList<NotificationGroup> groups, NotificationActionCallback callback) {
        this.context = context;
        this.notifications = notifications;
        this.groups = groups;
        this.callback = callback;
    }

    /** Called after the center's lists were replaced. */
    void refreshItems() {
        // The open group may be gone from the new lists. Keeping it would make getItemCount count
        // children for a row that no longer exists.
        if (!groups.contains(openGroup)) {
            openGroup = null;
        }
        notifyDataSetChanged();
    }

    /** A StatusBarNotification or a NotificationGroup. */
    Object getItem(int position) {
        // For example, with 2 loose items, an open G1 holding 3 and then G2: 0-1 are loose, 2 is
        // G1, 3-5 are G1's children and 6 is G2. Position 6 becomes 4, G1 takes 1 and then 3, and
        // 0 is reached at G2.
        if (position < notifications.size()) {
            return notifications.get(position);
        }
        position -= notifications.size();
        for (NotificationGroup group : groups) {
            if (position == 0) {
                return group;
            }
            position--;
            if (group == openGroup) {
                if (position < group.getNotifications().size()) {
                    return group.getNotifications().get(position);
                }
                position -= group.getNotifications().size();
            }
        }
        // Reached only for positions beyond getItemCount().
        return null;
    }

    @Override
    public int getItemCount() {
        // This must agree with getItem's walk: each group adds one row, and only the open group
        // adds its children.
        return notifications.size() + groups.size() + (openGroup != null ? openGroup.getNotifications().size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof NotificationGroup ? TYPE_GROUP : TYPE_NOTIFICATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == TYPE_GROUP ? R.layout.notification_center_group : R.layout.notification_center_card, parent, false);
        view.setOnClickListener(this);
        // Every inflated root is cast to BlurView, so both layouts need a BlurView at their root.
        callback.applyBlur((BlurView) view);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        View view = holder.itemView;
        // onClick receives only the view, so the tag is how it learns which item was tapped.
        view.setTag(item);
        String pkg;
        long time;
        if (item instanceof NotificationGroup) {
            NotificationGroup group = (NotificationGroup) item;
            pkg = group.getPackageName();
            time = group.getLatestPostTime();
            // The count goes through a plurals resource, so, for example, 1 and 3 can get
            // different wording.
            int count = group.getNotifications().size();
            ((TextView) view.findViewById(R.id.notification_center_tvCount)).setText(context.getResources().getQuantityString(R.plurals.notification_center_group_count, count, count));
        } else {
            StatusBarNotification sbn = (StatusBarNotification) item;
            pkg = sbn.getPackageName();
            time = sbn.getPostTime();
            ((TextView) view.findViewById(R.id.notification_center_tvTitle)).setText(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
            ((TextView) view.findViewById(R.id.notification_center_tvText)).setText(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        ImageView icon = (ImageView) view.findViewById(R.id.notification_center_ivIcon);
        TextView app = (TextView) view.findViewById(R.id.notification_center_tvApp);
        PackageManager pm = context.getPackageManager();
        // A package that is no longer installed throws NameNotFoundException. The row then shows a
        // placeholder icon and the raw package name.
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            icon.setImageDrawable(pm.getApplicationIcon(info));
            app.setText(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageResource(R.drawable.notification_icon_shape);
            app.setText(pkg);
        }
        ((TextView) view.findViewById(R.id.notification_center_tvTime)).setText(DateFormat.getTimeFormat(context).format(new Date(time)));
    }

    /** A card is tapped: dismissed through the callback. A group row opens or closes. */
    @Override
    public void onClick(View view) {
        Object item = view.getTag();
        if (item instanceof NotificationGroup) {
            // Tapping the open group closes it. Tapping another group opens that one and
            // implicitly closes the previous one, since only one reference is kept.
            openGroup = item == openGroup ? null : (NotificationGroup) item;
            notifyDataSetChanged();
            // After the toggle, every group before this one is collapsed, so its row sits at the
            // loose count plus its group index.
            callback.scrollToPosition(notifications.size() + groups.indexOf(item));
        } else {
            callback.dismissNotification((StatusBarNotification) item);
        }
    }

    /** A swiped card leaves the list (an emptied group with it) and is cancelled. */
    void removeNotification(int position) {
        // The position must point to a card, because a group row would fail this cast.
        StatusBarNotification sbn = (StatusBarNotification) getItem(position);
        // Removal succeeds only for a loose notification. Otherwise the card belongs to the open
        // group, the only group whose children are visible.
        if (notifications.remove(sbn)) {
            notifyItemRemoved(position);
        } else {
            openGroup.getNotifications().remove(sbn);
            if (openGroup.getNotifications().isEmpty()) {
                groups.remove(openGroup);
                openGroup = null;
                // The emptied group's row sits just above its last child, so both rows are removed
                // starting at position - 1.
                notifyItemRangeRemoved(position - 1, 2);
            } else {
                notifyItemRemoved(position);
            }
        }
        // The system notification is cancelled by key through the listener service's instance,
        // after the list has been updated.
        ShowBadgeListenerService.myService.cancelNotification(sbn.getKey());
    }
}
