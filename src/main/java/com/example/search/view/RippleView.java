/*
 * Draws a growing circle over its children after a click and notifies a listener when the growth
 * ends. onTouchEvent records the ACTION_DOWN point. performClick starts a ValueAnimator whose
 * updates set the radius and invalidate. dispatchDraw then paints the circle above the children at
 * that point.
 */
package com.example.search.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Draws a ripple from the touch point on click; its listener runs when the ripple ends. */
public class RippleView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {
    private static final int DURATION = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener onCompletionListener;
    /**
     * touchX and touchY are the last ACTION_DOWN point, so a click without a touch, such as
     * performClick called in code, reuses the previous point, or 0,0 at first.
     */
    private float touchX, touchY, radius;

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x40000000);
        // Clickable, so the view receives the full touch sequence and performClick runs on a tap.
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        // Passing the event on keeps normal click handling, which is what ends in performClick.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // The final radius is the longer side, reached after DURATION ms; a 200x100 view grows to
        // 200.
        ValueAnimator animator = ValueAnimator.ofFloat(0, Math.max(getWidth(), getHeight()));
        animator.setDuration(DURATION);
        animator.addUpdateListener(this);
        animator.start();
        return true;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        radius = (Float) animation.getAnimatedValue();
        if (animation.getAnimatedFraction() >= 1f) {
            // On the last frame the radius goes back to 0 so dispatchDraw stops drawing the
            // circle, and then the listener runs.
            radius = 0;
            if (onCompletionListener != null) {
                onCompletionListener.onComplete(this);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(touchX, touchY, radius, paint);
        }
    }
}
