/*
 * Shows an app icon above its title and can paint a numeric badge. applyFromAppInfo sets the icon,
 * the text and the AppInfo as the tag. setBadgeCount stores the count and invalidates. onDraw
 * paints the badge over the icon's top-right corner only while the count is above zero and an icon
 * is set.
 */
package com.welrovan.os14.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/** An app icon with its title below and, when the app has unread notifications, a count badge. */
public class BubbleTextView extends TextView {
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBadgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mIcon;
    private int mBadgeCount;

    public BubbleTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine();
        setTextColor(Color.WHITE);
        setShadowLayer(4, 0, 1, Color.BLACK);
        mBadgePaint.setColor(0xFFFF3B30);
        mBadgeTextPaint.setColor(Color.WHITE);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        mBadgeTextPaint.setTextSize(getTextSize());
    }

    public void applyFromAppInfo(AppInfo info) {
        int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        // The icon is sized to app_icon_size here because setCompoundDrawables uses the drawable's
        // bounds as they are.
        mIcon = new BitmapDrawable(getResources(), info.iconBitmap);
        mIcon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, mIcon, null, null);
        setText(info.title);
        // The tag holds the AppInfo so click handlers can read which app was tapped.
        setTag(info);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public int getBadgeCount() {
        return mBadgeCount;
    }

    public void setBadgeCount(int count) {
        mBadgeCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeCount > 0 && mIcon != null) {
            // The badge sits at the icon's top-right corner. With width 200, icon 96 and text size
            // 30, the radius is 24 and cx is 148 - 12 = 136, the icon's right edge minus half the
            // radius; cy lies one radius below the top padding.
            float radius = getTextSize() * 0.8f;
            // A single-line centred text scrolls its content: draw where the view shows.
            float cx = getScrollX() + (getWidth() + mIcon.getBounds().width()) / 2f - radius / 2;
            float cy = getScrollY() + getPaddingTop() + radius;
            canvas.drawCircle(cx, cy, radius, mBadgePaint);
            // Subtracting half of ascent plus descent moves the baseline so the digits centre
            // vertically on cy.
            canvas.drawText(String.valueOf(mBadgeCount), cx, cy - (mBadgeTextPaint.ascent() + mBadgeTextPaint.descent()) / 2, mBadgeTextPaint);
        }
    }
}
