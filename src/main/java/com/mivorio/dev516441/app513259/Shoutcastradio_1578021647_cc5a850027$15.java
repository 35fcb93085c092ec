package com.mivorio.dev516441.app513259;

/**
 * Stats listener for the one item captured when it is created.
 */
final class Shoutcastradio_1578021647_cc5a850027$15 implements ShoutcastStatsFetcher.TrackListener {
    final Shoutcastradio_1578021647_cc5a850027 shoutcastradio;
    final AudioItem item;

    Shoutcastradio_1578021647_cc5a850027$15(Shoutcastradio_1578021647_cc5a850027 shoutcastradio, AudioItem item) {
        this.shoutcastradio = shoutcastradio;
        this.item = item;
    }

    @Override
    public final void onResult(ShoutcastStats stats) {
        this.shoutcastradio.showTrackInfo(this.item, stats);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Only error codes -3 and -1 keep the returned HTML in lastBadHtml. Other codes are
        // ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.shoutcastradio.lastBadHtml = html;
        }
    }
}
