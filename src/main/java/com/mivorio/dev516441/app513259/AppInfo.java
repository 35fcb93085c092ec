/*
 * Looks up the app's display name: getNameId gives the manifest label's resource id, and
 * getAppName turns such an id into a string or falls back to the package manager's label.
 */
package com.mivorio.dev516441.app513259;

import android.content.Context;
import android.content.res.Resources;

/**
 * The app's own name, for texts such as the one a screen shares.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /** The resource id of the app's name (its label in the manifest); 0 when the label is plain text. */
    public static int getNameId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /** The string nameId names, or the app's label when nameId names no string. */
    public static String getAppName(Context context, int nameId) {
        // An id of 0 means there is no resource, and an id that throws NotFoundException also ends
        // at the label below.
        if (nameId != 0) {
            try {
                return context.getString(nameId);
            } catch (Resources.NotFoundException e) {
                // fall back to the label
            }
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
