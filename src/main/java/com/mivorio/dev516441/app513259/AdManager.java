/*
 * Offers static banner calls that screens can make freely: loadBanner clears and collapses the
 * given container, a null container is ignored, and refresh has no effect.
 */
package com.mivorio.dev516441.app513259;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the app's ads: no ad network is used and no ad is ever shown. The place a screen
 * keeps for an ad is emptied and hidden, and there is nothing to refresh.
 */
public final class AdManager {

    private AdManager() {
    }

    public static void loadBanner(Activity activity, ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    public static void refresh() {
    }
}
