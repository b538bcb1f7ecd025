/*
 * Uses a BlurDrawable from the provider as its background and keeps the drawable told of the
 * view's position in the window. No blur shows until createBlurDrawable is called. After that,
 * each layout pass updates the position so the drawable can line the wallpaper up with where the
 * view sits.
 */
package com.welrovan.os14.launcher.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A container whose background is the blurred wallpaper under it. */
public class BlurView extends FrameLayout {
    private final int[] mLocation = new int[2];
    private BlurDrawable mBlurDrawable;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void createBlurDrawable(BlurWallpaperProvider provider, int radius) {
        // Passes kind 0; the provider registers the drawable so it redraws when a new blur is
        // ready.
        mBlurDrawable = provider.createDrawable(radius, 0);
        setBackground(mBlurDrawable);
        updatePosition();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updatePosition();
    }

    private void updatePosition() {
        if (mBlurDrawable != null) {
            getLocationInWindow(mLocation);
            mBlurDrawable.setPositionX(mLocation[0]);
            mBlurDrawable.setPositionY(mLocation[1]);
        }
    }
}
