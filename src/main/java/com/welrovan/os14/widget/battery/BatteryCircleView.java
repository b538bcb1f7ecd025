/*
 * Draws a ring-shaped battery gauge: a faint full-circle track, a progress arc that starts at the
 * top and sweeps clockwise by sweepAngle degrees, and an icon centred inside. onSizeChanged
 * computes both drawing rectangles, so onDraw depends on it having run first.
 */
package com.welrovan.os14.widget.battery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welrovan.os14.launcher.R;

public class BatteryCircleView extends View {

    private float sweepAngle;
    private float strokeWidth = 20.0F;
    private Paint paint;
    private RectF arcBounds;
    private Bitmap icon;
    public boolean tinted;
    private PorterDuffColorFilter tintFilter;
    RectF iconBounds = new RectF();

    public BatteryCircleView(Context context) {
        super(context);
        initPaint();
    }

    public BatteryCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.battery_ios_widget_icon);
        tintFilter = new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
    }

    public final void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    /**
     * Neither redraws nor recomputes arcBounds; the new width reaches the stroke at the next draw
     * and the bounds at the next size change.
     */
    public final void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cleared first because the previous frame may have left the tint filter on the shared
        // paint, which would recolour the arcs.
        paint.setColorFilter(null);
        paint.setColor(0x80CCCCCC);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcBounds, -90, 360, false, paint);
        // Half a turn or more, which is 50% charge when the caller maps percent to degrees, draws
        // green; less draws yellow.
        paint.setColor(sweepAngle >= 180 ? 0xFF35C759 : 0xFFFFE373);
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
        paint.setStrokeWidth(0);
        // SRC_IN with white keeps the icon's shape and paints it white when tinted is set.
        if(tinted) paint.setColorFilter(tintFilter);
        else paint.setColorFilter(null);
        canvas.drawBitmap(icon, null, iconBounds, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Insetting by half the stroke keeps the whole stroke inside the padded area.
        arcBounds = new RectF(getPaddingLeft() + strokeWidth / 2, getPaddingTop() + strokeWidth / 2, w - getPaddingRight() - strokeWidth / 2, h - getPaddingBottom() - strokeWidth / 2);
        // The icon takes the middle 40% of the ring box: for a 180 px box starting at 10, it spans
        // 64 to 136.
        iconBounds.set(arcBounds.left+arcBounds.width()*0.3f,arcBounds.top+arcBounds.height()*0.3f,arcBounds.right-arcBounds.width()*0.3f,arcBounds.bottom-arcBounds.height()*0.3f);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
