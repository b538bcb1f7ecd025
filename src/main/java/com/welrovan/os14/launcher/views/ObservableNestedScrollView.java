/*
 * A NestedScrollView that forwards each new vertical scroll offset to a single optional listener,
 * after the base class has handled the scroll.
 */
package com.welrovan.os14.launcher.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/** A NestedScrollView that tells its listener the new scroll position. */
public class ObservableNestedScrollView extends NestedScrollView {
    private ScrollViewListener scrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(int scrollY);
    }

    public ObservableNestedScrollView(Context context) {
        super(context);
    }

    public ObservableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held: setting another replaces it, and null stops the calls.
     */
    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // Only the new top offset t is passed on. The horizontal and old offsets are dropped.
            scrollViewListener.onScrollChanged(t);
        }
    }
}
