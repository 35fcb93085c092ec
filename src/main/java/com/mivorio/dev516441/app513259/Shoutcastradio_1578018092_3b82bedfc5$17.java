/*
 * Does the same as the track-info callback given null info: only title and description come from
 * the item, and every other field is blanked.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018092_3b82bedfc5$17 implements Runnable {
    final Shoutcastradio_1578018092_3b82bedfc5 outer;
    final AudioItem item;

    Shoutcastradio_1578018092_3b82bedfc5$17(Shoutcastradio_1578018092_3b82bedfc5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Shoutcastradio_1578018092_3b82bedfc5.resetTrackState(this.outer);
        // The fields are assigned before refreshTrackFields and updateTrackViews so the views and
        // dialog 2 show this item rather than the last one.
        this.outer.trackInfoTitle = item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = item.description;
        Shoutcastradio_1578018092_3b82bedfc5.refreshTrackFields(this.outer);
        this.outer.showingTrackInfo = true;
        Shoutcastradio_1578018092_3b82bedfc5.updateTrackViews(this.outer);
        this.outer.showDialog(2);
    }
}
