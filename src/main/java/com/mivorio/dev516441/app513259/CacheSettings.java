/*
 * Static answers to the cache's setting questions: two switches that are always true, and a live
 * check of the external storage state.
 */
package com.mivorio.dev516441.app513259;

import android.os.Environment;

/**
 * Settings of the audio cache. The app has no settings screen for them, so the first two are fixed.
 */
public final class CacheSettings {
    private CacheSettings() {
    }

    /** A downloaded file is kept (its item locked) while it exists. */
    public static boolean isCacheEnabled() {
        return true;
    }

    /** An item still QUEUED when a screen refreshes its list is downloaded again. */
    public static boolean isAutoDownloadEnabled() {
        return true;
    }

    /** The cache folder is on external storage, so it can be used only while that is mounted. */
    public static boolean isStorageAvailable() {
        // Only the fully mounted state counts, so storage that is mounted read-only also reports
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
