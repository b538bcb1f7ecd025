/*
 * Keeps one shared provider per process holding the wallpaper and its blurred copy. updateAsync
 * reads the wallpaper, or a built-in default when none is returned, and blurs it on a new thread.
 * It then posts to the main thread, where both bitmaps are swapped in together and every drawable
 * made by createDrawable is invalidated. BlurDrawable reads mWallpaper and mBlurred directly when
 * drawing.
 */
package com.welrovan.os14.launcher.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.util.WallpaperUtils;

import java.util.ArrayList;

/**
 * Keeps a blurred copy of the current wallpaper for the drawables it creates. The blur runs on a
 * worker thread; the drawables are redrawn on the main thread when it is done.
 */
public class BlurWallpaperProvider {
    /**
     * The blur works on a copy shrunk by this factor in each dimension, which also widens the blur
     * once it is scaled back up.
     */
    private static final int SCALE = 8;
    private static final int BLUR_RADIUS = 3;
    private static BlurWallpaperProvider sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<BlurDrawable> mDrawables = new ArrayList<>();
    Bitmap mWallpaper;
    /**
     * Null until the first blur finishes; until then BlurDrawable draws only its veil.
     */
    volatile Bitmap mBlurred;

    private BlurWallpaperProvider(Context context) {
        // Keeps the application context so the shared instance does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static BlurWallpaperProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BlurWallpaperProvider(context);
        }
        return sInstance;
    }

    public void updateAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap wallpaper = WallpaperUtils.getCurrentWallpaper(mContext);
                if (wallpaper == null) {
                    wallpaper = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.guide_wallpaper_default);
                }
                final Bitmap blurred = blur(wallpaper);
                final Bitmap source = wallpaper;
                // Both fields are set on the main thread, where drawing happens, so a draw never
                // pairs a new blurred bitmap with the old wallpaper.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWallpaper = source;
                        mBlurred = blurred;
                        for (BlurDrawable drawable : mDrawables) {
                            drawable.invalidateSelf();
                        }
                    }
                });
            }
        }, "wallpaper-blur").start();
    }

    /** The type is the caller's kind of surface; every kind shows the same blur. */
    public BlurDrawable createDrawable(int radius, int type) {
        BlurDrawable drawable = new BlurDrawable(this, radius);
        mDrawables.add(drawable);
        return drawable;
    }

    /** Scales the bitmap down and box-blurs it horizontally and vertically. */
    static Bitmap blur(Bitmap source) {
        // A 1080x1920 wallpaper becomes 135x240; Math.max keeps at least one pixel for images
        // smaller than SCALE.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        boxBlur(pixels, out, w, h, 1, w);
        boxBlur(out, pixels, h, w, w, 1);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel with its BLUR_RADIUS neighbours along one axis. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n is 4 at the first pixel and 7 inside
                // the line, and the average uses only the pixels present.
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    int c = in[base + k * step];
                    // Alpha uses an unsigned shift because the top byte carries the int's sign.
                    // Each channel is summed separately and divided with truncation.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
