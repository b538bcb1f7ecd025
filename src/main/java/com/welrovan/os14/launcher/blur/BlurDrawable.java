package com.welrovan.os14.launcher.blur;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws the part of the blurred wallpaper that lies under its view, in a rounded rectangle, with
 * a light veil so text on it stays readable.
 */
public class BlurDrawable extends Drawable {
    private static final int VEIL = 0x66FFFFFF;
    private final BlurWallpaperProvider mProvider;
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mVeilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private float mPositionX;
    private float mPositionY;

    BlurDrawable(BlurWallpaperProvider provider, int radius) {
        mProvider = provider;
        mRadius = radius;
        mVeilPaint.setColor(VEIL);
    }

    public void setPositionX(float x) {
        mPositionX = x;
        invalidateSelf();
    }

    public void setPositionY(float y) {
        mPositionY = y;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());
        Bitmap blurred = mProvider.mBlurred;
        if (blurred != null) {
            // The blurred bitmap is scaled to the wallpaper's full size, then shifted so that the
            // part under this drawable's view shows.
            float scale = (float) mProvider.mWallpaper.getWidth() / blurred.getWidth();
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(-mPositionX, -mPositionY);
            BitmapShader shader = new BitmapShader(blurred, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mMatrix);
            mPaint.setShader(shader);
            canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        }
        canvas.drawRoundRect(mRect, mRadius, mRadius, mVeilPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
