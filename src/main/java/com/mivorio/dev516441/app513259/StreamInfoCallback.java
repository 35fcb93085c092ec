/*
 * Hands the result of a StreamInfoTask for one captured AudioItem to the
 * Shoutcastradio_1578021647_cc5a850027 screen. Loaded stats go to showTrackInfo with that item. A
 * failure only stores the URL in lastBadHtml, because this overrides the default that would report
 * empty stats.
 */
package com.mivorio.dev516441.app513259;

/**
 * Stats listener for the one item captured when it is created.
 */
final class StreamInfoCallback implements StreamInfoTask.Listener {
    final Shoutcastradio_1578021647_cc5a850027 shoutcastradio;
    final AudioItem item;

    StreamInfoCallback(Shoutcastradio_1578021647_cc5a850027 shoutcastradio, AudioItem item) {
        this.shoutcastradio = shoutcastradio;
        this.item = item;
    }

    @Override
    public final void onStatsLoaded(ShoutcastStats stats) {
        this.shoutcastradio.showTrackInfo(this.item, stats);
    }

    @Override
    public final void onStatsFailed(String url) {
        // The url whose stats could not be read is kept in lastBadHtml, so it is not fetched again.
        this.shoutcastradio.lastBadHtml = url;
    }
}
