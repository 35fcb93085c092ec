/*
 * Each phase (loading, expanding, saving) has an in-progress value and its outcomes; only loading
 * has FRESH, STALE and NOT_FOUND, and saving has no cancelled value.
 */
package com.mivorio.dev516441.app513259;

/**
 * What a screen's PlaylistManager last did with the playlist; kept by name in its preferences
 * and sent by name in its broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
