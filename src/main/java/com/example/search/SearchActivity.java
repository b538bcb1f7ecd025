/*
 * Lists apps whose titles contain the typed query and launches the tapped one. Each text change
 * runs showApps, which rebuilds shownApps and then refills the adapter from it in the same order,
 * so a list position indexes shownApps directly in onItemClick. While the query is blank, the list
 * holds the static recentApps, which setRecentApps must fill before start for them to appear.
 */
package com.example.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.welrovan.os14.launcher.AppInfo;
import com.welrovan.os14.launcher.LauncherAppState;
import com.welrovan.os14.launcher.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds apps by title. While the query is empty it lists the recent apps (when asked to); a tap
 * launches the app.
 */
public class SearchActivity extends Activity implements TextWatcher, AdapterView.OnItemClickListener {
    private static final String EXTRA_SHOW_RECENT = "show_recent";
    private static final String EXTRA_SHOW_KEYBOARD = "show_keyboard";
    /**
     * Static, so it outlives any one activity; setRecentApps replaces the reference with the
     * caller's list.
     */
    private static ArrayList<AppInfo> recentApps = new ArrayList<>();
    /**
     * Kept in step with the adapter: entry i is the app whose title sits at list position i.
     */
    private final ArrayList<AppInfo> shownApps = new ArrayList<>();
    private ArrayAdapter<CharSequence> adapter;
    private boolean showRecent;

    /**
     * @param showRecentApps list the apps last given to {@link #setRecentApps} while the query is
     *                       empty (the sidebar gives them just before)
     * @param showKeyboard   open the soft keyboard on the query field
     */
    public static void start(Context context, boolean showRecentApps, boolean showKeyboard) {
        context.startActivity(new Intent(context, SearchActivity.class)
                .putExtra(EXTRA_SHOW_RECENT, showRecentApps).putExtra(EXTRA_SHOW_KEYBOARD, showKeyboard));
    }

    /** The recent apps, most recent first. */
    public static void setRecentApps(ArrayList<AppInfo> apps) {
        recentApps = apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        showRecent = getIntent().getBooleanExtra(EXTRA_SHOW_RECENT, false);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_KEYBOARD, false)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.search_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        ((EditText) findViewById(R.id.search_query)).addTextChangedListener(this);
        // Fills the list before any typing, showing the recent apps when showRecent is set.
        showApps("");
    }

    @Override
    public void afterTextChanged(Editable text) {
        showApps(text);
    }

    private void showApps(CharSequence text) {
        // Trimming and lowercasing with Locale.ROOT make matching ignore case and outer spaces: "
        // Ma " becomes "ma", which matches both Maps and Camera.
        String query = text.toString().trim().toLowerCase(Locale.ROOT);
        shownApps.clear();
        if (query.isEmpty()) {
            // A blank query never searches all apps; without showRecent the list is just empty.
            if (showRecent) shownApps.addAll(recentApps);
        } else {
            // Walks the model's list in its stored order, so the matches keep the title order the
            // model sorted them in.
            for (AppInfo app : LauncherAppState.getInstance().getModel().mBgAllAppsList.data) {
                if (app.title.toString().toLowerCase(Locale.ROOT).contains(query)) shownApps.add(app);
            }
        }
        adapter.clear();
        for (AppInfo app : shownApps) adapter.add(app.title);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is valid in shownApps because the adapter was filled from it in the same
        // order.
        startActivity(AppInfo.makeLaunchIntent(shownApps.get(position).componentName));
    }
}
