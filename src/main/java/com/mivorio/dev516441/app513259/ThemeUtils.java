/*
 * Static helpers that read a Context's resources and theme. Both colour getters go through one
 * private reader, which resolves a single attribute against the context's theme and falls back to
 * a given colour when the attribute is unset.
 */
package com.mivorio.dev516441.app513259;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme and screen helpers shared by the screens and the list layouts.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** Whether grids may raise their column count to fit the real width (R.bool.adaptive_columns). */
    public static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    /** The width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The resource id that the theme attribute attr refers to (e.g. R.attr.toolbar_theme), or 0. */
    public static int resolveAttr(Context context, int attr) {
        final TypedValue value = new TypedValue();
        // The true argument follows attribute references to the final value. An attribute that
        // does not resolve gives 0.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The context with the theme themeResId laid over its own. */
    public static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The primary text colour of the context's theme. */
    public static int getTextColor(Context context) {
        // Falls back to opaque black (0xff000000) when the theme defines no primary text colour.
        return getColor(context, android.R.attr.textColorPrimary, 0xff000000);
    }

    /** The accent colour of the context's theme, or fallback when the theme has none. */
    public static int getAccentColor(Context context, int fallback) {
        return getColor(context, R.attr.colorAccent, fallback);
    }

    private static int getColor(Context context, int attr, int fallback) {
        // The array holds one attribute, so index 0 below is attr.
        final TypedArray values = context.obtainStyledAttributes(new int[] { attr });
        final int color = values.getColor(0, fallback);
        // The TypedArray is recycled as soon as the colour is read, and only the int is kept.
        values.recycle();
        return color;
    }
}
