/*
 * Static helpers: SDK level flags, dp-to-pixel conversion, icon rasterising and the overlay
 * permission check.
 */
package com.welrovan.os14.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class Utilities {
    public static final boolean ATLEAST_KITKAT = Build.VERSION.SDK_INT >= 19;
    public static final boolean ATLEAST_LOLLIPOP = Build.VERSION.SDK_INT >= 21;
    public static final boolean ATLEAST_MARSHMALLOW = Build.VERSION.SDK_INT >= 23;
    public static final boolean ATLEAST_P = Build.VERSION.SDK_INT >= 28;

    /** Draws the icon into a square bitmap of the app icon size. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The passed drawable's bounds are changed to the bitmap size as a side effect.
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        // Rounds to the nearest pixel: 8 dp at density 2.625 is 21 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    /** Whether this app may draw over other apps. */
    public static boolean checkHuaweiOverlayPermission(Context context) {
        // Below API 23 there is no runtime overlay permission, so this returns true without
        // checking.
        return !ATLEAST_MARSHMALLOW || Settings.canDrawOverlays(context);
    }
}
