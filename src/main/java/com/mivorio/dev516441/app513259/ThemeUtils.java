package com.mivorio.dev516441.app513259;

import android.content.Context;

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
}
