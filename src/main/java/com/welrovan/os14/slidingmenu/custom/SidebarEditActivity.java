/*
 * Lets the user choose the sidebar's widgets, keyed by their simple class names. start puts the
 * widgets' names and titles into the intent only when the caller is the Launcher. onCreate builds
 * one checkbox per name and ticks it when the saved string is null or contains that name. Each
 * time a box changes, the whole saved string is rebuilt from all the boxes.
 */
package com.welrovan.os14.slidingmenu.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.setting.data.SettingData;
import com.welrovan.os14.widget.BaseWidget;

/** Chooses which of the sidebar's widgets it shows. */
public class SidebarEditActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private static final String EXTRA_NAMES = "names";
    private static final String EXTRA_TITLES = "titles";
    private String[] names;
    private CheckBox[] boxes;

    /** Lists the widgets of the Launcher's sidebar, by class name and title. */
    public static void start(Context context) {
        Intent intent = new Intent(context, SidebarEditActivity.class);
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any other caller sends no extras, and onCreate then shows an empty list.
        if (context instanceof Launcher) {
            BaseWidget[] widgets = ((Launcher) context).getSidebar().widgets;
            String[] names = new String[widgets.length];
            String[] titles = new String[widgets.length];
            for (int i = 0; i < widgets.length; i++) {
                // The simple class name is the saved key, so two widgets of the same class share
                // one checkbox state.
                names[i] = widgets[i].getClass().getSimpleName();
                titles[i] = widgets[i].getTitle();
            }
            intent.putExtra(EXTRA_NAMES, names).putExtra(EXTRA_TITLES, titles);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidebar_edit_activity);
        ViewGroup list = findViewById(R.id.sidebar_edit_list);
        names = getIntent().getStringArrayExtra(EXTRA_NAMES);
        String[] titles = getIntent().getStringArrayExtra(EXTRA_TITLES);
        if (names == null) {
            names = new String[0];
        }
        String chosen = SettingData.getSidebarWidgets(this);
        boxes = new CheckBox[names.length];
        for (int i = 0; i < names.length; i++) {
            boxes[i] = new CheckBox(this);
            boxes[i].setText(TextUtils.isEmpty(titles[i]) ? getString(R.string.sidebar_widget_fallback) : titles[i]);
            // A null setting checks every box. The leading ";" makes the check match whole entries
            // only: with "MyClock;Weather;" saved, the text ";MyClock;Weather;" does not contain
            // ";Clock;".
            boxes[i].setChecked(chosen == null || (";" + chosen).contains(";" + names[i] + ";"));
            // The listener is added after setChecked so filling in the starting states saves
            // nothing.
            boxes[i].setOnCheckedChangeListener(this);
            list.addView(boxes[i]);
        }
    }

    /** Saves the checked widgets, each class name followed by ';'. */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // If every box is unchecked, the string saved is empty rather than null.
        StringBuilder chosen = new StringBuilder();
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].isChecked()) {
                chosen.append(names[i]).append(';');
            }
        }
        SettingData.setSidebarWidgets(this, chosen.toString());
    }
}
