/*
 * Holds one snapshot of a Shoutcast server's stream statistics as public final int fields plus a
 * song title behind a getter. Every field is set once in the constructor, so an instance never
 * changes after it is built.
 */
package com.mivorio.dev516441.app513259;

/**
 * What a Shoutcast server's stats page (/7.html) tells of a live stream: listeners now, whether
 * the stream is up (status, nonzero when it is), peak and max listeners, unique listeners, the
 * bitrate in kbps and the song on air. empty() stands for no stats and is compared by reference.
 */
public class ShoutcastStats {
    /**
     * All counts are zero and the title is "", but callers test for no stats with == against
     * empty(), not by these values.
     */
    private static final ShoutcastStats EMPTY = new ShoutcastStats(0, 0, 0, 0, 0, 0, "");

    public final int currentListeners;
    public final int status;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    public final int bitrate;
    private final String songTitle;

    public ShoutcastStats(int currentListeners, int status, int peakListeners, int maxListeners,
                          int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null title is stored as "", so getSongTitle never returns null.
        this.songTitle = (songTitle != null) ? songTitle : "";
    }

    /** The one instance that stands for no stats. */
    public static ShoutcastStats empty() {
        return EMPTY;
    }

    /** The song on air; "" when the server names none. */
    public String getSongTitle() {
        return songTitle;
    }
}
