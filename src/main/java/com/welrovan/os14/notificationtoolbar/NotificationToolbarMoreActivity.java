/*
 * Settings screen for choosing the entry shown in each of five notification toolbar slots: all
 * apps, Wi-Fi, data, torch and boost. The candidates are the launcher's app list sorted by name,
 * with five built-in toggle entries placed in front. One AppListAdapter backs all five ListViews,
 * each tagged with its slot, and a row is marked when it matches that slot's entry in
 * tabAssignments. The saved choices are read from a semicolon-separated setting in onCreate.
 * ItemClick then updates a slot's tab header and tabAssignments, while the Done, Cancel and
 * enable-checkbox listeners act on the result.
 */
package com.welrovan.os14.notificationtoolbar;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.os14.launcher.AppInfo;
import com.welrovan.os14.launcher.BaseThemeActivity;
import com.welrovan.os14.launcher.LauncherAppState;
import com.welrovan.os14.launcher.LauncherModel;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.Utilities;
import com.welrovan.os14.launcher.setting.data.SettingData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class NotificationToolbarMoreActivity extends BaseThemeActivity {

	public static String ENABLE_CHANGE_ACTION = "com.welrovan.os14.launcher.ACTION_NOTIFICATION_TOOLBAR_ENABLE_CHANGE";
	
	/**
	 * Slot keys are used as ListView tags and as tabAssignments keys. They also serve as the
	 * toolbarTag of the matching built-in entries.
	 */
	public static String TAG_ALL_APPS = "TAB_ALL_APPS";
	public static String TAG_WIFI = "TAB_WIFI";
	public static String TAG_DATA = "TAB_DATA";
	public static String TAG_TORCH = "TAB_TORCH";
	public static String TAG_BOOST = "TAB_BOOST";

	private ListView tabList1;
	private ListView tabList2;
	private ListView tabList3;
	private ListView tabList4;
	private ListView tabList5;
	
	private View contentView;

	Context context;
	/**
	 * Maps each slot tag to its chosen entry, stored either as a built-in toolbarTag or as a
	 * flattened short component name.
	 */
	HashMap<String, String> tabAssignments;

	private ArrayList<AppInfo> apps;
	private AppListAdapter listAdapter;

	/**
	 * The five tags are joined with ';' and a trailing ';'. String.split drops trailing empty
	 * strings, so this splits into exactly five entries.
	 */
	public static String DEFAULT_TABS = TAG_ALL_APPS + ";" + TAG_WIFI + ";" + TAG_DATA + ";" + TAG_TORCH + ";" + TAG_BOOST + ";";

	public static void start(Context context) {
		Intent intent = new Intent(context, NotificationToolbarMoreActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Each built-in entry is inserted at index 0. onCreate therefore adds them in reverse, so
	 * ALL_APPS, WIFI, DATA, TORCH and BOOST end up at positions 0 to 4.
	 */
	private void addTab(int tabImageDrawableId, int tabNameStringId, String toolbarTag) {
		AppInfo appInfo = new AppInfo();
		appInfo.iconBitmap = Utilities.createIconBitmap(context.getResources().getDrawable(tabImageDrawableId), context);
		appInfo.title = context.getResources().getString(tabNameStringId);
		appInfo.toolbarTag = toolbarTag;
		apps.add(0, appInfo);
	}

	/**
	 * The view is a list row whose tag getView set to its AppInfo, and whose parent is the
	 * ListView tagged with the slot. The slot maps to tab index 0–4, and an unmatched tag falls
	 * back to 0. For example, a click in the torch list updates child 3 of notification_tabs with
	 * that row's title and icon, and records the row's tag under TAG_TORCH.
	 */
	public void ItemClick(View view) {
		String slot = (String) ((View) view.getParent()).getTag();
		int i = 0;
		if (!TextUtils.equals(slot, TAG_ALL_APPS)) {
			if (TextUtils.equals(slot, TAG_WIFI))
				i = 1;
			else if (TextUtils.equals(slot, TAG_DATA))
				i = 2;
			else if (TextUtils.equals(slot, TAG_TORCH))
				i = 3;
			else if (TextUtils.equals(slot, TAG_BOOST))
				i = 4;
		}
		ViewGroup viewGroup = (ViewGroup) contentView.findViewById(R.id.notification_tabs);
		View child = viewGroup.getChildAt(i);

		AppInfo appInfo = (AppInfo) view.getTag();
		if ((child != null) && (appInfo != null)) {
			TextView textView = (TextView) child.findViewById(R.id.tab_text);
			textView.setText(appInfo.title);
			ImageView imageView = (ImageView) child.findViewById(R.id.tab_icon);
			imageView.setImageBitmap(appInfo.iconBitmap);
			String tag;
			if (appInfo.toolbarTag != null) {
				tag = appInfo.toolbarTag;
			} else {
				tag = appInfo.componentName.flattenToShortString();
			}
			tabAssignments.put(slot, tag);
		}
		// Refreshing the shared adapter redraws the radio marks in all five lists.
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.context = this;
		contentView = LayoutInflater.from(context).inflate(R.layout.notification_toolbar_more, null);
		ViewGroup viewGroup = (ViewGroup) contentView.findViewById(R.id.notification_tabs);
		ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.pager);
		// Converts a 16dp page margin to pixels for the current display.
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		NotificationTabsHelper notificationTabsHelper = new NotificationTabsHelper(context, viewGroup, viewPager);

		// ArrayList.clone makes a shallow copy, so the inserts and the sort below leave the
		// launcher model's list untouched, while the AppInfo objects stay shared.
		this.apps = (ArrayList<AppInfo>) LauncherAppState.getInstance().getModel().mBgAllAppsList.data.clone();

		// Sorting happens before the built-ins are added, so they stay at the top of the list.
		Collections.sort(apps, LauncherModel.getAppNameComparator());
		addTab(R.drawable.notification_toolbar_clean_large_icon, R.string.switch_boost, TAG_BOOST);
		addTab(R.drawable.switch_flash_light_state_on, R.string.switch_torch, TAG_TORCH);
		addTab(R.drawable.switch_network_on, R.string.switch_apnswitch, TAG_DATA);
		addTab(R.drawable.switch_wifi_on, R.string.switcher_wifi, TAG_WIFI);
		addTab(R.drawable.tool_app, R.string.switch_all_apps, TAG_ALL_APPS);

		tabAssignments = new HashMap<String, String>();
		// For each saved entry, at most five of them, the loop looks for the index j in apps whose
		// toolbarTag or flattened component name matches. If nothing matches, appInfo becomes null
		// and j becomes 0. Entry i goes to slot i in the order ALL_APPS, WIFI, DATA, TORCH, BOOST
		// and to that slot's list, and a sixth entry ends the loop.
		String[] saved = SettingData.getNotificationToolbarMore(context).split(";");
		if ((saved != null) && (saved.length > 0)) {
			int i = 0;
			while (true) {
				if (i >= saved.length) {
					break;
				}
				AppInfo appInfo = null;
				int j = 0;
				while (true) {
					if (j >= apps.size()) {
						appInfo = null;
						j = 0;
						break;
					}
					appInfo = apps.get(j);
					if (appInfo != null) {
						if (appInfo.toolbarTag != null) {
							if (TextUtils.equals(appInfo.toolbarTag, saved[i])) {
								break;
							}
						} else if ((appInfo.componentName != null) && TextUtils.equals(appInfo.componentName.flattenToShortString(), saved[i])) {
							break;
						}
					}
					j++;
				}
				String slot = TAG_ALL_APPS;
				int listId = 0;
				if (i == 0) {
					listId = R.id.notification_tabs1;
				} else if (i == 1) {
					slot = TAG_WIFI;
					listId = R.id.notification_tabs2;
				} else if (i == 2) {
					slot = TAG_DATA;
					listId = R.id.notification_tabs3;
				} else if (i == 3) {
					slot = TAG_TORCH;
					listId = R.id.notification_tabs4;
				} else if (i == 4) {
					slot = TAG_BOOST;
					listId = R.id.notification_tabs5;
				} else if (i > 4) {
					break;
				}
				// appInfo can be null here when no candidate matched the saved entry.
				notificationTabsHelper.addAppToTab(appInfo, listId, j);
				tabAssignments.put(slot, saved[i]);
				i++;
			}
		}

		CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.enable_notification_toolbar);
		if (null != checkBox) {
			// The checkbox starts from the stored toolbar-enable setting.
			checkBox.setChecked(SettingData.getCommonEnableNotificationToolbar(context));
			checkBox.setOnCheckedChangeListener(new ToolbarCheckedChangeListener(this));
		}
		((Button) contentView.findViewById(R.id.done)).setOnClickListener(new DoneClickListener(this));
		((Button) contentView.findViewById(R.id.cancel)).setOnClickListener(new CancelClickListener(this));

		if (listAdapter == null)
			listAdapter = new AppListAdapter(apps);
		// One adapter instance serves all five lists. Each ListView's tag is what getView reads
		// through parent.getTag() to find the slot whose row it marks.
		if (listAdapter != null) {
			tabList1 = ((ListView) contentView.findViewById(R.id.notification_tabs1));
			if (tabList1 != null) {
				tabList1.setTag(TAG_ALL_APPS);
				tabList1.setAdapter(listAdapter);
			}
			tabList2 = ((ListView) contentView.findViewById(R.id.notification_tabs2));
			if (tabList2 != null) {
				tabList2.setTag(TAG_WIFI);
				tabList2.setAdapter(listAdapter);
			}
			tabList3 = ((ListView) contentView.findViewById(R.id.notification_tabs3));
			if (tabList3 != null) {
				tabList3.setTag(TAG_DATA);
				tabList3.setAdapter(listAdapter);
			}
			tabList4 = ((ListView) contentView.findViewById(R.id.notification_tabs4));
			if (tabList4 != null) {
				tabList4.setTag(TAG_TORCH);
				tabList4.setAdapter(listAdapter);
			}
			tabList5 = ((ListView) contentView.findViewById(R.id.notification_tabs5));
			if (tabList5 != null) {
				tabList5.setTag(TAG_BOOST);
				tabList5.setAdapter(listAdapter);
			}
		}

		notificationTabsHelper.finishSetup();
		setContentView(contentView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shows the up arrow and hides the home icon; selecting home finishes the activity.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired across onPause and onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Reads the activity's apps list directly, so rows show the built-in entries first, followed
	 * by the sorted apps.
	 */
	private final class AppListAdapter extends BaseAdapter {
		private ArrayList<AppInfo> appList;

		private AppListAdapter(ArrayList<AppInfo> apps) {
			appList = apps;
		}

		@Override
		public final int getCount() {
			return appList.size();
		}

		@Override
		public final Object getItem(int position) {
			return appList.get(position);
		}

		@Override
		public final long getItemId(int id) {
			// The item id is just the row position.
			return id;
		}

		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused; a new one is inflated only when none is supplied.
			if (view == null)
				view = getLayoutInflater().inflate(R.layout.notification_app_list_item, parent, false);
			if (appList == null)
				return view;
			AppInfo appInfo = appList.get(position);
			view.setTag(appInfo);
			ImageView imageView = (ImageView) view.findViewById(R.id.iconNotification);
			RadioButton radioButton = (RadioButton) view.findViewById(R.id.markNotification);
			((TextView) view.findViewById(R.id.appNameNotification)).setText(appInfo.title);
			if ((appInfo.iconBitmap != null) && (!appInfo.iconBitmap.isRecycled())) {
				imageView.setImageBitmap(appInfo.iconBitmap);
			}
			// Positions 0–4 hold the five built-in entries, drawn with a shaped background and
			// 15px padding. Later rows clear both, because a recycled view may still carry that
			// style.
			if (position < 5) {
				view.findViewById(R.id.notification_icon_parent).setBackgroundResource(R.drawable.notification_icon_shape);
				imageView.setPadding(15, 15, 15, 15);
			} else {
				view.findViewById(R.id.notification_icon_parent).setBackgroundResource(0);
				imageView.setPadding(0, 0, 0, 0);
			}

			boolean checked = false;
			// A row is checked when the value stored for this list's slot equals the entry's
			// toolbarTag or its flattened component name.
			String tag = tabAssignments.get(parent.getTag());
			if ((TextUtils.equals(tag, appInfo.toolbarTag)) || ((appInfo.componentName != null) && TextUtils.equals(tag, appInfo.componentName.flattenToShortString()))) {
				checked = true;
			}
			radioButton.setChecked(checked);

			return view;
		}
	}
}
