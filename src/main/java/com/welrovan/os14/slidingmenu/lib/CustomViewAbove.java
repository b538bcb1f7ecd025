/*
 * Holds the content and moves it by scrolling this FrameLayout. curItem picks panel 0, 1 or 2, and
 * getDestX turns a panel into a scroll X based on the menu width and rtl. setCurrentItem tells the
 * listeners about a change and then either jumps or starts the Scroller. settleStep moves the
 * scroll forward one animation frame at a time. SlidingMenu passes touch events to onDrag, which
 * follows a horizontal drag and on release settles on the menu or the content. Every scroll
 * position goes back to SlidingMenu through the overridden scrollTo.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Holds the content and slides it aside over the menu: panel 0 is the menu, 1 the content and 2 the
 * secondary menu.
 */
class CustomViewAbove extends FrameLayout {
    /**
     * Settle animation length in milliseconds.
     */
    private static final int SETTLE_DURATION = 400;
    final SlidingMenu slidingMenu;
    final Scroller scroller;
    final ViewAboveStateListener stateListener = new ViewAboveStateAdapter(this);
    /**
     * Kept in a field so the same Runnable is posted again on each animation frame.
     */
    private final Runnable settleStep = this::settleStep;
    ViewAboveOpenListener openListener;
    MenuStateListener menuStateListener;
    int curItem = 1;
    int behindOffset;
    boolean rtl;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean dragging, unableToDrag;
    private float initialX, initialY, lastX;

    interface ViewAboveOpenListener {
        void onOpenStarted();

        void onPanelSelected(int position);
    }

    abstract static class ViewAboveStateListener {
        abstract void onPanelSelected(int position);
    }

    interface MenuStateListener {
        void onMenuStateChanged(boolean open);
    }

    CustomViewAbove(SlidingMenu menu) {
        super(menu.getContext());
        slidingMenu = menu;
        scroller = new Scroller(menu.getContext(), new EaseOutQuintInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(menu.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    int getMenuWidth() {
        // For example, width 1080 with behindOffset 200 gives 880; an offset wider than the view
        // gives 0, not a negative width.
        return Math.max(0, getWidth() - behindOffset);
    }

    /** The scroll position that shows the panel. */
    int getDestX(int item) {
        // Left to right with menu width 880: panel 0 is -880, panel 2 is 880 and panel 1 is 0. rtl
        // swaps the signs.
        int menuX = rtl ? getMenuWidth() : -getMenuWidth();
        return item == 0 ? menuX : item == 2 ? -menuX : 0;
    }

    void setCurrentItem(int item, boolean smooth) {
        // onOpenStarted fires only when leaving the content panel for a menu.
        if (curItem == 1 && item != 1 && openListener != null) {
            openListener.onOpenStarted();
        }
        // Listeners hear only real changes, but the scroll below still runs, so passing the
        // current item moves the content back to its resting place.
        if (curItem != item) {
            curItem = item;
            if (openListener != null) {
                openListener.onPanelSelected(item);
            }
            stateListener.onPanelSelected(item);
        }
        int dx = getDestX(item) - getScrollX();
        // A settle that is still running is stopped before the new position is chosen.
        scroller.abortAnimation();
        if (!smooth || dx == 0) {
            scrollTo(getDestX(item), 0);
            return;
        }
        scroller.startScroll(getScrollX(), 0, dx, 0, SETTLE_DURATION);
        postOnAnimation(settleStep);
    }

    private void settleStep() {
        // computeScrollOffset returns false once the Scroller is done, which stops the chain of
        // posts.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            if (!scroller.isFinished()) {
                postOnAnimation(settleStep);
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Drags, settles and resizes all pass through here, so SlidingMenu sees every position.
        slidingMenu.onAboveScrolled(x);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the menu width, so the content jumps without animation to the new
        // position for its panel.
        scroller.abortAnimation();
        scrollTo(getDestX(curItem), 0);
    }

    /** The SlidingMenu's touch events: a horizontal drag moves the content between the panels. */
    boolean onDrag(MotionEvent ev, boolean intercepting) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The static slidingEnabled is read only on ACTION_DOWN, so a change during a gesture
            // takes effect on the next one.
            unableToDrag = !SlidingMenu.slidingEnabled;
            dragging = false;
            initialX = lastX = ev.getX();
            initialY = ev.getY();
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
        // Once the gesture is refused, the rest of it is ignored and reported as not handled.
        if (unableToDrag) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        if (action == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(x - initialX);
            float dy = Math.abs(ev.getY() - initialY);
            // A drag starts when horizontal movement passes the touch slop and is larger than the
            // vertical movement. Vertical movement past the slop first gives up the whole gesture.
            // lastX is reset so the slop distance does not cause a jump.
            if (!dragging && dx > touchSlop && dx > dy) {
                dragging = true;
                lastX = x;
                scroller.abortAnimation();
            } else if (!dragging && dy > touchSlop) {
                unableToDrag = true;
            }
            if (dragging) {
                int menuX = getDestX(0);
                int scrollX = getScrollX() + (int) (lastX - x);
                // The scroll is clamped between 0 and menuX, whichever sign menuX has, so a drag
                // can only show panel 0. With menuX -880, a raw -1000 becomes -880 and a raw 50
                // becomes 0.
                scrollTo(Math.max(Math.min(0, menuX), Math.min(Math.max(0, menuX), scrollX)), 0);
                lastX = x;
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            // Velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            int menuX = getDestX(0);
            // A fast fling decides by direction: with menuX -880, a rightward velocity makes
            // velocity * 880 positive, so the content goes to the menu. Otherwise position
            // decides: scroll -500 gives 0.57, which is past halfway, so it also goes to the menu.
            // With a menu width of 0 the content stays.
            boolean toMenu = Math.abs(velocity) > minFlingVelocity ? velocity * -menuX > 0
                    : menuX != 0 && getScrollX() / (float) menuX > 0.5f;
            setCurrentItem(toMenu ? 0 : 1, true);
            return true;
        }
        // While intercepting, true is returned only once a drag has started, so children still get
        // taps; as the touch handler it returns true to keep getting the gesture.
        return !intercepting || dragging;
    }
}
