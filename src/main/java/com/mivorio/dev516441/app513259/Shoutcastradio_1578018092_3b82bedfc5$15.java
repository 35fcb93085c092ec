/*
 * Receives stream-info results for one AudioItem on the outer screen: stats go to showTrackInfo,
 * error codes -3 and -1 store the error text in lastHtml, and other codes are ignored.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018092_3b82bedfc5$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1578018092_3b82bedfc5 outer;
    final AudioItem item;

    Shoutcastradio_1578018092_3b82bedfc5$15(Shoutcastradio_1578018092_3b82bedfc5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onError(String errorData, int errorCode) {
        if(errorCode == -3 || errorCode == -1) {
            this.outer.lastHtml = errorData;
        }

    }

    @Override
    public final void onStats(ShoutcastStats stats) {
        Shoutcastradio_1578018092_3b82bedfc5.showTrackInfo(this.outer, item, stats);
    }
}
