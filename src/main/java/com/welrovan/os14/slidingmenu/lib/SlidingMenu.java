/*
 * Places the menu view at index 0, under a CustomViewAbove that holds the single content view, so
 * the content is drawn over the menu. Showing, hiding and saving the state all go through
 * viewAbove.curItem, where 0 means the menu is open and 1 means the content is. Both touch hooks
 * hand each event to viewAbove.onDrag. onAboveScrolled reacts to each scroll position: it hides
 * the menu while the content covers it and switches the content's layer type while between the
 * panels.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welrovan.os14.launcher.R;

/**
 * Two panels: the menu on the left, under the content, and a {@link CustomViewAbove} that holds the
 * content and slides aside to show the menu.
 */
public class SlidingMenu extends FrameLayout {
    static final String TAG = "SlidingMenu";
    /** Off for a short time after an open starts: no new drag begins meanwhile. */
    static boolean slidingEnabled = true;
    Handler handler;
    final Runnable enableRunnable = new SlidingMenuEnableRunnable(this);
    SlidingMenuListener openedListener;
    SlidingMenuListener closedListener;
    SlidingMenuListener secondaryOpenedListener;
    /**
     * Owns the scroll state. Its curItem is the value saved and restored, and its behindOffset
     * sets the menu's end margin.
     */
    final CustomViewAbove viewAbove;
    private View content;
    private View menu;

    interface SlidingMenuListener {
        void onOpened();
    }

    public SlidingMenu(Context context) {
        super(context);
        // The framework saves and restores a view's instance state only when the view has an id,
        // so this call makes onSaveInstanceState below take effect.
        setId(R.id.sliding_menu);
        viewAbove = new CustomViewAbove(this);
        viewAbove.openListener = new SlidingMenuViewAboveCallbacks(this);
        // Read before any setMenu call, because setMenu uses it for the menu's end margin.
        viewAbove.behindOffset = getResources().getDimensionPixelSize(R.dimen.sidebar_behind_offset);
        addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getViewTreeObserver().addOnGlobalLayoutListener(new SlidingMenuLayoutListener(this));
    }

    public void setContent(View view) {
        content = view;
        // Keeps viewAbove down to one child, the current content.
        viewAbove.removeAllViews();
        viewAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getContent() {
        return content;
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        // The menu receives open and close notices only if it implements MenuStateListener, as
        // SidebarLayoutCustom does.
        if (view instanceof CustomViewAbove.MenuStateListener) {
            viewAbove.menuStateListener = (CustomViewAbove.MenuStateListener) view;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The menu stops behindOffset pixels short of its end edge.
        params.setMarginEnd(viewAbove.behindOffset);
        // Index 0 puts the menu below viewAbove in drawing order.
        addView(view, 0, params);
        // Follows the same rule as onAboveScrolled, so a menu added while the content is at scroll
        // 0 starts hidden.
        view.setVisibility(viewAbove.getScrollX() == 0 ? INVISIBLE : VISIBLE);
    }

    public View getMenu() {
        return menu;
    }

    /** This app sets no secondary menu. */
    public View getSecondaryMenu() {
        return null;
    }

    public void showMenu() {
        viewAbove.setCurrentItem(0, true);
    }

    public void showContent() {
        viewAbove.setCurrentItem(1, true);
    }

    public boolean isMenuShowing() {
        // Any item other than 1 counts as the menu showing.
        return viewAbove.curItem != 1;
    }

    /** Right-to-left puts the menu on the right and mirrors the drags. */
    void applyLayoutDirection(int direction) {
        viewAbove.rtl = direction == LAYOUT_DIRECTION_RTL;
        // getDestX depends on rtl, so the current panel is scrolled to again at its mirrored
        // position.
        viewAbove.scrollTo(viewAbove.getDestX(viewAbove.curItem), 0);
    }

    /** Hides the menu while the content covers it; hardware layers while between the panels. */
    void onAboveScrolled(int x) {
        if (menu == null || content == null) {
            return;
        }
        menu.setVisibility(x == 0 ? INVISIBLE : VISIBLE);
        // For example, with a menu width of 300, x = 150 gives a hardware layer, while x = 0 or x
        // = 300 gives none.
        int layerType = x != 0 && Math.abs(x) < viewAbove.getMenuWidth() ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE;
        // A LayerTypeRunnable is posted only when the wanted layer type differs from the content's
        // current one.
        if (layerType != content.getLayerType()) {
            post(new LayerTypeRunnable(this, layerType));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The true flag tells onDrag that this is the intercept pass and not the touch pass.
        return viewAbove.onDrag(ev, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return viewAbove.onDrag(ev, false);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), viewAbove.curItem);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // Restores the panel without animation.
        viewAbove.setCurrentItem(saved.item, false);
    }

    /** Which panel is open. */
    static class SavedState extends View.BaseSavedState {
        /**
         * The Parcelable contract needs this to rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        final int item;

        SavedState(Parcelable superState, int item) {
            super(superState);
            this.item = item;
        }

        SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: the superclass state first, then the
            // item.
            item = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(item);
        }
    }
}
