/*
 * Shows a dialog explaining the draw-over permission. Cancel just closes it, and the other button
 * opens the system overlay permission page for this package.
 */
package com.welrovan.os14.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class LauncherSetting {
    /** Explains the draw-over permission; the positive button opens its settings page for this app. */
    public static void showDrawOverPermissionDialogTips(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.draw_over_permission_tips)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.draw_over_permission_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI points the settings page at this app; NEW_TASK lets the
                        // start work from a context that is not an activity.
                        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                })
                .show();
    }
}
