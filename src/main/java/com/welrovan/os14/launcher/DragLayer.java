package com.welrovan.os14.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/** The Launcher's root view; it keeps the system bar insets for the views inside it. */
public class DragLayer extends FrameLayout {
    private final Rect mInsets = new Rect();

    public DragLayer(Context context) {
        super(context);
    }

    public Rect getInsets() {
        return mInsets;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return super.onApplyWindowInsets(insets);
    }
}
