package com.welrovan.os14.launcher;

import android.app.Activity;

/** Base of the launcher's settings screens, shown with the application's action bar theme. */
public class BaseThemeActivity extends Activity {
}
