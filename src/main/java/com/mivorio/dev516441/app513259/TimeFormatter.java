/*
 * Splits whole seconds into hours, minutes and seconds with integer division, and shows the hour
 * field only when it is nonzero.
 */
package com.mivorio.dev516441.app513259;

/**
 * Formats a playback position in seconds for the time view: "m:ss", or "h:mm:ss" from one hour.
 */
public class TimeFormatter {
    /**
     * For example 5 gives "0:05", 754 gives "12:34" and 3725 gives "1:02:05". A negative value
     * gives "0:00".
     */
    public static String format(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        final int hours = seconds / 3600;
        // Modulo 60 drops the whole hours: 3725 / 60 = 62, and 62 % 60 = 2.
        final int minutes = (seconds / 60) % 60;
        final int secs = seconds % 60;

        if (hours > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(java.util.Locale.US, "%d:%02d", minutes, secs);
    }
}
