/*
 * Sets the center view's background to the middle of the current wallpaper, cropped to the view's
 * size. A default drawable is used instead when no wallpaper drawable is available or anything
 * fails.
 */
package com.welrovan.os14.notificationtoolbar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.util.WallpaperUtils;

final class WallpaperBackgroundLoader implements Runnable {
    final NotificationCenterView centerView;

    WallpaperBackgroundLoader(NotificationCenterView view) {
        this.centerView = view;
    }

    @Override
    public final void run() {
        try {
            Bitmap bitmap = WallpaperUtils.getCurrentWallpaper(this.centerView.getContext());
            if (bitmap != null) {
                // The crop is centred with a one-pixel shift toward the top left, clamped at 0,
                // and is no larger than either the view or the bitmap. Example: a 1200x2000
                // wallpaper on a 1080x1920 view gives x=59, y=39 and a 1080x1920 crop.
                int x = Math.max(0, (bitmap.getWidth() - this.centerView.getWidth()) / 2 - 1);
                int y = Math.max(0, (bitmap.getHeight() - this.centerView.getHeight()) / 2 - 1);
                int w = Math.min(this.centerView.getWidth(), bitmap.getWidth());
                int h = Math.min(this.centerView.getHeight(), bitmap.getHeight());
                this.centerView.wallpaperDrawable = new BitmapDrawable(Bitmap.createBitmap(bitmap, x, y, w, h));
            }
            // A null wallpaper keeps any drawable made on an earlier run, so the default shows
            // only if no drawable was ever made.
            if (this.centerView.wallpaperDrawable != null) {
                this.centerView.setBackgroundDrawable(this.centerView.wallpaperDrawable);
            } else {
                this.centerView.setBackgroundResource(R.drawable.guide_wallpaper_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.centerView.setBackgroundResource(R.drawable.guide_wallpaper_default);
        }
    }
}
