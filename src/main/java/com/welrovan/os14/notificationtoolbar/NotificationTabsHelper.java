package com.welrovan.os14.notificationtoolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.os14.launcher.AppInfo;
import com.welrovan.os14.launcher.R;

/**
 * Joins the five tabs of NotificationToolbarMoreActivity to the pager of its five lists: a tab
 * shows the slot's choice, and tapping it shows the slot's list.
 */
final class NotificationTabsHelper extends PagerAdapter implements View.OnClickListener {
    static final int[] LIST_IDS = {R.id.notification_tabs1, R.id.notification_tabs2, R.id.notification_tabs3,
            R.id.notification_tabs4, R.id.notification_tabs5};

    private final ViewGroup tabs;
    private final ViewPager pager;
    private final ListView[] pages = new ListView[LIST_IDS.length];
    private final int[] selections = new int[LIST_IDS.length];

    NotificationTabsHelper(Context context, ViewGroup tabs, ViewPager pager) {
        this.tabs = tabs;
        this.pager = pager;
    }

    /** Shows the app in the list's tab; index is its row, scrolled to once the lists are set up. */
    void addAppToTab(AppInfo app, int listId, int index) {
        int slot = 0;
        while (LIST_IDS[slot] != listId) {
            slot++;
        }
        selections[slot] = index;
        if (app != null) {
            View tab = tabs.getChildAt(slot);
            ((ImageView) tab.findViewById(R.id.tab_icon)).setImageBitmap(app.iconBitmap);
            ((TextView) tab.findViewById(R.id.tab_text)).setText(app.title);
        }
    }

    /** The lists leave the pager's layout and become its pages. */
    void finishSetup() {
        for (int i = 0; i < LIST_IDS.length; i++) {
            pages[i] = (ListView) pager.findViewById(LIST_IDS[i]);
            pages[i].setSelection(selections[i]);
            tabs.getChildAt(i).setOnClickListener(this);
        }
        pager.removeAllViews();
        pager.setAdapter(this);
    }

    @Override
    public void onClick(View tab) {
        pager.setCurrentItem(tabs.indexOfChild(tab));
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
