/*
 * Reads the system wallpaper through WallpaperManager and returns its bitmap only when the
 * drawable is a BitmapDrawable. Any other drawable type, or anything thrown while reading, yields
 * null.
 */
package com.welrovan.os14.launcher.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class WallpaperUtils {
    /** The system wallpaper as a bitmap, or null when it cannot be read. */
    public static Bitmap getCurrentWallpaper(Context context) {
        // Catching Throwable also covers errors, such as running out of memory on a large image.
        try {
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
