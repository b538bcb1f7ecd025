/*
 * Abstract base for sidebar widgets. The constructor casts its Context to Launcher, then initViews
 * adds an invisible icon view and a rounded Container with a blurred background, and calls the
 * onInitViews hook last. onMeasure sizes the Container to the widget minus its margins. onLayout
 * moves the blur drawable to the widget's position. Attaching to a window runs updateTheme, which
 * reads night mode and then calls the refreshBatteryColor hook. updateSchedule calls the
 * refreshSchedule hook. Subclasses fill in only the hooks they need.
 */
package com.welrovan.os14.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.welrovan.os14.launcher.AppInfo;
import com.welrovan.os14.launcher.BubbleTextView;
import com.welrovan.os14.launcher.Launcher;
import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.Utilities;
import com.welrovan.os14.launcher.blur.BlurDrawable;
import com.welrovan.os14.launcher.blur.BlurWallpaperProvider;
import com.welrovan.os14.launcher.setting.data.SettingData;

/**
 * A sidebar widget: a rounded container on the blurred wallpaper, sized by the CellLayout that
 * holds it. The hidden icon view is a launcher icon, so widgets can size their parts like icons.
 */
public abstract class BaseWidget extends FrameLayout {
    /**
     * Holds the constructor's Context cast to Launcher, so a widget built from any other Context
     * throws ClassCastException.
     */
    protected Launcher context;
    protected Container container;
    protected BubbleTextView iconView;
    protected BlurWallpaperProvider mBlurWallpaperProvider;
    /**
     * Set by updateTheme from the night-mode setting; subclasses read it in their hooks.
     */
    protected boolean dark;
    /**
     * Created in initViews and moved in onLayout.
     */
    private BlurDrawable blurDrawable;

    public BaseWidget(Context context) {
        super(context);
        this.context = (Launcher) context;
        this.mBlurWallpaperProvider = this.context.mBlurWallpaperProvider;
        // Runs from this constructor, before any subclass constructor body, so subclass field
        // initializers have not run yet when onInitViews is called.
        initViews();
    }

    protected void initViews() {
        // An app with an empty title and the tool_app icon gives the icon view the size of an
        // ordinary launcher icon.
        AppInfo sample = new AppInfo();
        sample.title = "";
        sample.iconBitmap = Utilities.createIconBitmap(getResources().getDrawable(R.drawable.tool_app), context);
        iconView = new BubbleTextView(context);
        iconView.applyFromAppInfo(sample);
        // Measured like a home icon but never shown.
        iconView.setVisibility(INVISIBLE);
        // Added before the container, so the container draws above it.
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        container = new Container(context);
        int margin = getResources().getDimensionPixelSize(R.dimen.widget_margin);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        params.setMargins(margin, margin, margin, margin);
        // Uses the same corner radius as Container's clip, so the blur and the fill share their
        // rounded edge.
        blurDrawable = mBlurWallpaperProvider.createDrawable(getResources().getDimensionPixelSize(R.dimen.widget_background_corner), 3);
        container.setBackgroundDrawable(blurDrawable);
        addView(container, params);
        // Called after the container exists, so subclasses can add their views into it.
        onInitViews();
    }

    protected void onInitViews() {
    }

    public abstract String getTitle();

    /** Called once READ_CALENDAR is granted, and by widgets that show events. */
    public void updateSchedule() {
        refreshSchedule();
    }

    public void refreshSchedule() {
    }

    public void updateTheme() {
        dark = SettingData.getNightModeEnable(getContext());
        // Called for every widget; the default does nothing.
        refreshBatteryColor();
    }

    public void refreshBatteryColor() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The theme is read again on each attach, so a night-mode change shows once the widget is
        // attached again.
        updateTheme();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The container fills the widget less its margins, in pixels, before subclasses read it.
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        // For example, a 400 px width spec with 10 px margins on each side gives a 380 px
        // container.
        params.width = MeasureSpec.getSize(widthMeasureSpec) - params.leftMargin - params.rightMargin;
        params.height = MeasureSpec.getSize(heightMeasureSpec) - params.topMargin - params.bottomMargin;
        // Runs after the params are set, so FrameLayout measures the container at these exact
        // sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getX and getY include translation, so the drawable gets the widget's drawn position in
        // its parent.
        blurDrawable.setPositionX(getX());
        blurDrawable.setPositionY(getY());
    }

    /** Paints its fill colour under the content, clipped to the widget corner radius. */
    public static final class Container extends FrameLayout {
        /**
         * Reused on each draw and rebuilt from the current size.
         */
        private final Path clip = new Path();
        private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float radius;
        private int fillColor;

        Container(Context context) {
            super(context);
            radius = getResources().getDimension(R.dimen.widget_background_corner);
            edgePaint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the outline, so half of its 2 px lies outside the clip.
            edgePaint.setStrokeWidth(2);
            // Transparent until setClipColor is called, so by default no edge shows.
            edgePaint.setColor(Color.TRANSPARENT);
        }

        public void setLayoutWidth(int width) {
            // Changes the params without requesting a layout. When this is a BaseWidget's
            // container, BaseWidget.onMeasure resets its width and height on every measure.
            getLayoutParams().width = width;
        }

        public void setLayoutHeight(int height) {
            getLayoutParams().height = height;
        }

        public void setBackgroundFillColor(int color) {
            fillColor = color;
            invalidate();
        }

        /** Colour of the smooth edge drawn over the clipped corners. */
        public void setClipColor(int color) {
            edgePaint.setColor(color);
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            clip.reset();
            clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
            // The fill and the children are both clipped to the rounded rectangle. The canvas is
            // restored before the edge is stroked, so the edge is not clipped.
            int saved = canvas.save();
            canvas.clipPath(clip);
            canvas.drawColor(fillColor);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saved);
            canvas.drawPath(clip, edgePaint);
        }
    }
}
